package secd.componentes;

import java.awt.Point;

import secd.Circuito;

// SKELETON: to be completed.
public class Bombilla extends Componente {

	public Bombilla(Point point, int lado, Circuito circuito) {
		this.setCentro(point);
		this.setLado(lado);
		
		this.posicionarPatillas(point);
	}

	@Override
	public Componente getCopiaComponente() {
		return null;
	}

	@Override
	public String getName() {
		return "Bombilla";
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
	}
}
