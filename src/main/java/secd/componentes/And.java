package secd.componentes;

import java.awt.Point;

import secd.Circuito;

// SKELETON: to be completed.
public class And extends Componente {

	public And(Point point, int lado) {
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
		return "And";
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
	}
}
