package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

import secd.Circuito;

/**
 * Biestable D activo por flanco de subida: entrada D (0), reloj (1) y salida Q (0). Guarda su
 * estado entre pasos de la simulación.
 */
public class BiestableD extends Componente {

	private Circuito circuito;
	/** Estado tomado en el último flanco, que sale por Q; empieza a CERO para que los contadores puedan arrancar. */
	private ValorLogico estado = ValorLogico.CERO;
	private ValorLogico relojAnterior = ValorLogico.U;
	/** Algún biestable ha tomado en un flanco un estado que aún no ha sacado por Q. */
	private static boolean hayEstadoNuevo = false;

	public BiestableD(Point point, int lado, Circuito circuito) {
		this.circuito = circuito;
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	@Override
	public void setCircuito(Circuito circuito) {
		this.circuito = circuito;
	}

	/** En un flanco de subida del reloj (CERO a UNO) el estado toma el valor de D. */
	private void aplicarFlanco() {
		ValorLogico reloj = valorEntrada(1);
		if (relojAnterior == ValorLogico.CERO && reloj == ValorLogico.UNO) {
			hayEstadoNuevo |= estado != valorEntrada(0);
			estado = valorEntrada(0);
		}
		relojAnterior = reloj;
	}

	/**
	 * Una sola vez por pasada. Antes de pedir las entradas se escribe en la salida el estado
	 * tomado hasta la pasada anterior; el que se toma en un flanco no sale hasta la pasada
	 * siguiente, así que todos los biestables leen D con los valores de antes del flanco.
	 */
	@Override
	public void ejecutarLogicaInterna() throws Exception {
		if (simulacionCompletada)
			return;
		simulacionCompletada = true;
		escribirSalida(estado, false);
		ejecutarComponentesAnteriores();
		aplicarFlanco();
	}

	/** Indica si algún biestable ha tomado un estado nuevo desde la última consulta. */
	public static boolean hayEstadoNuevo() {
		boolean nuevo = hayEstadoNuevo;
		hayEstadoNuevo = false;
		return nuevo;
	}

	/** Vuelve al estado del principio, para empezar una simulación nueva. */
	public void reiniciar() {
		estado = ValorLogico.CERO;
		relojAnterior = ValorLogico.U;
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		if (!this.isEjecutandose()) {
			aplicarFlanco();
			escribirSalida(estado, true);
		}
	}

	@Override
	public Componente getCopiaComponente() {
		BiestableD nuevoBiestable = new BiestableD(this.centro, this.lado, this.circuito);
		nuevoBiestable.orientacionEntrada = this.orientacionEntrada;
		nuevoBiestable.grados = this.grados;
		nuevoBiestable.posicionarPatillas(nuevoBiestable.centro);
		return nuevoBiestable;
	}

	@Override
	public String getName() {
		return "Biestable";
	}

	/** Caja con D y Q, el triángulo del reloj y los cables hasta las patillas. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int unidad = this.lado / 6;

		//Caja
		linea(g, -2*unidad, -5*unidad/2, 2*unidad, -5*unidad/2);
		linea(g, -2*unidad, 5*unidad/2, 2*unidad, 5*unidad/2);
		linea(g, -2*unidad, -5*unidad/2, -2*unidad, 5*unidad/2);
		linea(g, 2*unidad, -5*unidad/2, 2*unidad, 5*unidad/2);
		//Cables de D, del reloj y de Q
		linea(g, -3*unidad, -unidad, -2*unidad, -unidad);
		linea(g, -3*unidad, unidad, -2*unidad, unidad);
		linea(g, 2*unidad, -unidad, 3*unidad, -unidad);
		//Triángulo del reloj
		linea(g, -2*unidad, unidad/2, -3*unidad/2, unidad);
		linea(g, -3*unidad/2, unidad, -2*unidad, 3*unidad/2);
		//Nombres de D y Q
		Point p = puntoGirado(-unidad, -unidad);
		g.drawString("D", p.x - 4, p.y + 5);
		p = puntoGirado(unidad, -unidad);
		g.drawString("Q", p.x - 4, p.y + 5);
	}

	/** D y reloj a la izquierda, a lado/6 a cada lado del eje; Q a la derecha, a la altura de D. */
	@Override
	public void posicionarPatillas(Point centroComponente) {
		int unidad = this.lado / 6;
		entradas.clear();
		salidas.clear();
		entradas.add(puntoGirado(-3*unidad, -unidad));
		entradas.add(puntoGirado(-3*unidad, unidad));
		salidas.add(puntoGirado(3*unidad, -unidad));
	}
}
