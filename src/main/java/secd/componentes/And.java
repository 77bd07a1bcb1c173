package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Puerta AND de dos entradas. Las entradas son las patillas 0 y 1 y la salida la patilla 0.
 */
public class And extends Componente {

	public And(Point point, int lado) {
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	/**
	 * Como la NAND sin negar: una entrada U (o libre) da U; si no, un CERO da CERO aunque la otra
	 * esté en Z, dos UNO dan UNO y una Z con un UNO da U.
	 */
	private ValorLogico aplicarTablaVerdad() {
		Cable e0 = conexionesEntrantes.get(0);
		Cable e1 = conexionesEntrantes.get(1);
		ValorLogico valorE0 = e0 == null ? ValorLogico.U : e0.getValor();
		ValorLogico valorE1 = e1 == null ? ValorLogico.U : e1.getValor();
		if (valorE0 == ValorLogico.U || valorE1 == ValorLogico.U)
			return ValorLogico.U;
		if (valorE0 == ValorLogico.CERO || valorE1 == ValorLogico.CERO)
			return ValorLogico.CERO;
		if (valorE0 == ValorLogico.UNO && valorE1 == ValorLogico.UNO)
			return ValorLogico.UNO;
		return ValorLogico.U;
	}

	/** Se calculan antes los componentes de las entradas y después la salida. */
	@Override
	public void ejecutarLogicaInterna() throws Exception {
		ejecutarComponentesAnteriores();
		escribirSalida(aplicarTablaVerdad(), false);
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		if (!this.isEjecutandose())
			escribirSalida(aplicarTablaVerdad(), true);
	}

	@Override
	public Componente getCopiaComponente() {
		// Nueva AND con el centro, el tamaño y el giro de ésta.
		And nuevaAnd = new And(this.centro, this.lado);
		nuevaAnd.orientacionEntrada = this.orientacionEntrada;
		nuevaAnd.grados = this.grados;
		nuevaAnd.posicionarPatillas(nuevaAnd.centro);
		return nuevaAnd;
	}

	@Override
	public String getName() {
		return "And";
	}

	/** Se dibuja sin girar (entradas a la izquierda) y linea/arco lo giran. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int unidad = this.lado / 6;

		if (this.isSeleccionado()) {
			g.drawString("AND", getCentro().x - 12, getCentro().y + 5);
		}

		//Cables de entrada y de salida
		linea(g, -3*unidad, -unidad, -2*unidad, -unidad);
		linea(g, -3*unidad, unidad, -2*unidad, unidad);
		linea(g, 2*unidad, 0, 3*unidad, 0);
		//Cuerpo: lado recto, líneas superior e inferior y medio círculo
		linea(g, -2*unidad, -2*unidad, -2*unidad, 2*unidad);
		linea(g, -2*unidad, -2*unidad, 0, -2*unidad);
		linea(g, -2*unidad, 2*unidad, 0, 2*unidad);
		arco(g, 0, 0, 4*unidad, 4*unidad, 90, -180);
	}

	/** Entradas a lado/2 del centro y a lado/6 a cada lado del eje; la salida enfrente. */
	@Override
	public void posicionarPatillas(Point centroComponente) {
		int unidad = this.lado / 6;
		entradas.clear();
		salidas.clear();
		entradas.add(puntoGirado(-3*unidad, -unidad));
		entradas.add(puntoGirado(-3*unidad, unidad));
		salidas.add(puntoGirado(3*unidad, 0));
	}
}
