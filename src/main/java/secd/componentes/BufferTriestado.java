package secd.componentes;

import java.awt.Point;

import secd.Circuito;

// SKELETON: to be completed.
public class BufferTriestado extends Componente {

	public BufferTriestado(Point point, int lado) {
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
		return "BufferTriestado";
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
	}
}
