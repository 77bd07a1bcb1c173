/*
 * Computes the logical NOT of input pin 0 onto output pin 0. During a run it first runs whatever
 * feeds its input, then writes the result without notifying anyone. When an input changes outside
 * a run, it rewrites the output and notifies the next component only if the value changed.
 */
package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Inversor (NOT): entrada 0 y salida 0.
 */
public class Inversor extends Componente {

	public Inversor(Point point, int lado) {
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	/** U (o entrada libre, o Z) da U; si no, el valor contrario. */
	private ValorLogico aplicarTablaVerdad() {
		ValorLogico valorE0 = valorEntrada(0);
		if (valorE0 == ValorLogico.U)
			return ValorLogico.U;
		// Z has already been turned into U by valorEntrada, so only CERO or UNO reach this line:
		// UNO gives CERO and CERO gives UNO.
		return (valorE0 == ValorLogico.UNO) ? ValorLogico.CERO : ValorLogico.UNO;
	}

	@Override
	public void ejecutarLogicaInterna() throws Exception {
		// Upstream runs first so that the input cable holds a current value. In a feedback loop,
		// the ejecutandose flag makes it reuse the value the cable already has.
		ejecutarComponentesAnteriores();
		escribirSalida(aplicarTablaVerdad(), false);
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		// Ignored while this component is pulling its own inputs, so a notification does not
		// trigger a second calculation partway through.
		if (!this.isEjecutandose())
			escribirSalida(aplicarTablaVerdad(), true);
	}

	@Override
	public Componente getCopiaComponente() {
		Inversor nuevoInversor = new Inversor(this.centro, this.lado);
		nuevoInversor.orientacionEntrada = this.orientacionEntrada;
		nuevoInversor.grados = this.grados;
		nuevoInversor.posicionarPatillas(nuevoInversor.centro);
		return nuevoInversor;
	}

	@Override
	public String getName() {
		return "Not";
	}

	/** Triángulo con círculo a la salida; con lado=40 ocupa de -10 a +15 y los cables llegan a ±20. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int unidad = this.lado / 4;
		int bola = unidad / 2;

		linea(g, -2*unidad, 0, -unidad, 0);
		linea(g, -unidad, -unidad, -unidad, unidad);
		linea(g, -unidad, -unidad, unidad, 0);
		linea(g, -unidad, unidad, unidad, 0);
		// With lado 40, unidad is 10 and bola is 5, so the circle is centered at 12 with diameter
		// 5.
		arco(g, unidad + bola/2, 0, bola, bola, 0, 360);
		linea(g, unidad + bola, 0, 2*unidad, 0);
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
		int mitad = this.lado / 2;
		entradas.clear();
		salidas.clear();
		entradas.add(puntoGirado(-mitad, 0));
		// Pins at ±lado/2 match the ends of the wires drawn at ±2*unidad when lado is a multiple
		// of 4.
		salidas.add(puntoGirado(mitad, 0));
	}
}
