package secd.utilidades;

/**
 * Desplazamiento (x, y) de un punto respecto a otro.
 */
public class Distancia {

	public int x;
	public int y;

	public Distancia(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Distancia(Distancia d) {
		this(d.x, d.y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
