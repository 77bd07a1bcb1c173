/*
 * Drives a constant UNO onto the cable at its single output pin. It has no inputs, so a run needs
 * nothing upstream. It also keeps a reference to the circuit, which is passed on to copies and
 * replaced through setCircuito.
 */
package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

import secd.Circuito;

/**
 * Fuente constante de UNO: una sola salida, la patilla 0.
 */
public class Uno extends Componente {

	/**
	 * Passed to each copy and replaced by setCircuito when a copy is placed.
	 */
	private Circuito circuito;

	public Uno(Point point, int lado, Circuito circuito) {
		this.circuito = circuito;
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	@Override
	public void setCircuito(Circuito circuito) {
		this.circuito = circuito;
	}

	@Override
	public void ejecutarLogicaInterna() throws Exception {
		// With no inputs, no upstream components are run; false keeps the destination from being
		// notified during a pull-style run.
		escribirSalida(ValorLogico.UNO, false);
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		// Notifies the destination only when the cable held a different value, for example U
		// before the first write.
		if (!this.isEjecutandose())
			escribirSalida(ValorLogico.UNO, true);
	}

	@Override
	public Componente getCopiaComponente() {
		Uno nuevoUno = new Uno(this.centro, this.lado, this.circuito);
		nuevoUno.orientacionEntrada = this.orientacionEntrada;
		nuevoUno.grados = this.grados;
		// Pins are placed again after grados is copied, since the constructor placed them
		// unrotated.
		nuevoUno.posicionarPatillas(nuevoUno.centro);
		return nuevoUno;
	}

	@Override
	public String getName() {
		return "Uno";
	}

	/** Cuadro con un "1" y el cable hasta la salida. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int unidad = this.lado / 4;

		g.drawRect(centro.x - unidad, centro.y - unidad, 2*unidad, 2*unidad);
		g.drawString("1", centro.x - 3, centro.y + 5);
		linea(g, unidad, 0, 2*unidad, 0);
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
		entradas.clear();
		salidas.clear();
		// With lado 40 and grados 180, puntoGirado puts the output at (centro.x - 20, centro.y).
		salidas.add(puntoGirado(this.lado / 2, 0));
	}
}
