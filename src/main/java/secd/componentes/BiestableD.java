package secd.componentes;

import java.awt.Point;

import secd.Circuito;

// SKELETON: to be completed.
public class BiestableD extends Componente {

	public BiestableD(Point point, int lado, Circuito circuito) {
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
		return "BiestableD";
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
	}
}
