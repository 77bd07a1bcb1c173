package secd.componentes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import secd.Circuito;

/**
 * Bombilla: una entrada, la patilla 0. Mientras se simula se enciende con el color de su valor.
 */
public class Bombilla extends Componente {

	private Circuito circuito;
	private ValorLogico valor = ValorLogico.U;

	public Bombilla(Point point, int lado, Circuito circuito) {
		this.circuito = circuito;
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	@Override
	public void setCircuito(Circuito circuito) {
		this.circuito = circuito;
	}

	/** Toma el valor del cable de entrada tal cual (también Z); sin cable, U. */
	private void leerEntrada() {
		Cable e0 = conexionesEntrantes.get(0);
		valor = (e0 != null) ? e0.getValor() : ValorLogico.U;
	}

	@Override
	public void ejecutarLogicaInterna() throws Exception {
		ejecutarComponentesAnteriores();
		leerEntrada();
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		if (!this.isEjecutandose())
			leerEntrada();
	}

	@Override
	public Componente getCopiaComponente() {
		Bombilla nuevaBombilla = new Bombilla(this.centro, this.lado, this.circuito);
		nuevaBombilla.orientacionEntrada = this.orientacionEntrada;
		nuevaBombilla.grados = this.grados;
		nuevaBombilla.posicionarPatillas(nuevaBombilla.centro);
		return nuevaBombilla;
	}

	@Override
	public String getName() {
		return "Bombilla";
	}

	/** Círculo con un aspa, relleno con el color del valor mientras se simula. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int radio = this.lado / 4;

		if (circuito != null && circuito.getAplicacion().isSimulando()) {
			Color color = g.getColor();
			g.setColor(circuito.obtenerColor(valor));
			g.fillOval(centro.x - radio, centro.y - radio, 2*radio, 2*radio);
			g.setColor(color);
		}
		g.drawOval(centro.x - radio, centro.y - radio, 2*radio, 2*radio);
		int aspa = radio * 7 / 10;
		g.drawLine(centro.x - aspa, centro.y - aspa, centro.x + aspa, centro.y + aspa);
		g.drawLine(centro.x - aspa, centro.y + aspa, centro.x + aspa, centro.y - aspa);
		linea(g, -2*radio, 0, -radio, 0);
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
		entradas.clear();
		salidas.clear();
		entradas.add(puntoGirado(-this.lado / 2, 0));
	}
}
