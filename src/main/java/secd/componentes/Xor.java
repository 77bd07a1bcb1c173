package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Puerta XOR de dos entradas. Las entradas son las patillas 0 y 1 y la salida la patilla 0.
 */
public class Xor extends Componente {

	public Xor(Point point, int lado) {
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	/** Una entrada U (o libre, o en Z) da U; si no, UNO cuando las entradas son distintas. */
	private ValorLogico aplicarTablaVerdad() {
		ValorLogico valorE0 = valorEntrada(0);
		ValorLogico valorE1 = valorEntrada(1);
		if (valorE0 == ValorLogico.U || valorE1 == ValorLogico.U)
			return ValorLogico.U;
		if (valorE0 != valorE1)
			return ValorLogico.UNO;
		return ValorLogico.CERO;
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
		// Nueva XOR con el centro, el tamaño y el giro de ésta.
		Xor nuevaXor = new Xor(this.centro, this.lado);
		nuevaXor.orientacionEntrada = this.orientacionEntrada;
		nuevaXor.grados = this.grados;
		nuevaXor.posicionarPatillas(nuevaXor.centro);
		return nuevaXor;
	}

	@Override
	public String getName() {
		return "Xor";
	}

	/** Como la OR, con un segundo arco detrás; se dibuja sin girar y linea/arco lo giran. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int unidad = this.lado / 6;

		if (this.isSeleccionado()) {
			g.drawString("XOR", getCentro().x - 12, getCentro().y + 5);
		}

		//Arco trasero, arco delantero y arco propio de la XOR
		arco(g, -2*unidad, 0, unidad, 4*unidad, 90, -180);
		arco(g, -2*unidad, 0, 8*unidad, 4*unidad, 90, -180);
		arco(g, -5*unidad/2, 0, unidad, 4*unidad, 90, -180);
		//Cables de entrada y de salida
		linea(g, -3*unidad, -unidad, (int)(-1.55*unidad), -unidad);
		linea(g, -3*unidad, unidad, (int)(-1.55*unidad), unidad);
		linea(g, 2*unidad, 0, 3*unidad, 0);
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
