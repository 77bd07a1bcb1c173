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
	/** Valor de Q; empieza a CERO para que los contadores puedan arrancar. */
	private ValorLogico estado = ValorLogico.CERO;
	private ValorLogico relojAnterior = ValorLogico.U;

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
		if (relojAnterior == ValorLogico.CERO && reloj == ValorLogico.UNO)
			estado = valorEntrada(0);
		relojAnterior = reloj;
	}

	/**
	 * Una sola vez por paso. Antes de pedir las entradas se escribe el estado anterior en la
	 * salida, para que un lazo de realimentación lea ese estado.
	 */
	@Override
	public void ejecutarLogicaInterna() throws Exception {
		if (simulacionCompletada)
			return;
		simulacionCompletada = true;
		escribirSalida(estado, false);
		ejecutarComponentesAnteriores();
		aplicarFlanco();
		escribirSalida(estado, false);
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
