/*
 * Drives a constant CERO onto the cable at its single output pin. It has no inputs, so it never
 * has to run other components first, and its value is the same in both the pull-style run and the
 * push-style change notification.
 */
package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Fuente constante de CERO: una sola salida, la patilla 0.
 */
public class Cero extends Componente {

	public Cero(Point point, int lado) {
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	@Override
	public void ejecutarLogicaInterna() throws Exception {
		// No upstream step is needed because there are no inputs; false means the destination is
		// not notified during a pull-style run.
		escribirSalida(ValorLogico.CERO, false);
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		if (!this.isEjecutandose())
			escribirSalida(ValorLogico.CERO, true);
	}

	@Override
	public Componente getCopiaComponente() {
		Cero nuevoCero = new Cero(this.centro, this.lado);
		nuevoCero.orientacionEntrada = this.orientacionEntrada;
		nuevoCero.grados = this.grados;
		// Pins are placed again because the constructor placed them before grados was copied.
		nuevoCero.posicionarPatillas(nuevoCero.centro);
		return nuevoCero;
	}

	@Override
	public String getName() {
		return "Cero";
	}

	/** Cuadro con un "0" y el cable hasta la salida. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int unidad = this.lado / 4;

		g.drawRect(centro.x - unidad, centro.y - unidad, 2*unidad, 2*unidad);
		g.drawString("0", centro.x - 3, centro.y + 5);
		linea(g, unidad, 0, 2*unidad, 0);
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
		entradas.clear();
		salidas.clear();
		// The pin sits lado/2 to the right before rotation; with lado 40 and grados 90 it ends up
		// at (centro.x, centro.y + 20).
		salidas.add(puntoGirado(this.lado / 2, 0));
	}
}
