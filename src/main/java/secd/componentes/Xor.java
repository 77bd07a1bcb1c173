package secd.componentes;

import java.awt.Point;

import secd.Circuito;

// SKELETON: to be completed.
public class Xor extends Componente {

	public Xor(Point point, int lado) {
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
		return "Xor";
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
	}
}
