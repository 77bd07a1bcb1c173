package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Buffer triestado: entrada de datos 0, entrada de habilitación 1 y salida 0, que queda en alta
 * impedancia (Z) cuando la habilitación está a CERO.
 */
public class BufferTriestado extends Componente {

	public BufferTriestado(Point point, int lado) {
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	/** Habilitación CERO da Z, habilitación U (o libre, o Z) da U y con UNO pasa el dato. */
	private ValorLogico aplicarTablaVerdad() {
		ValorLogico habilitacion = valorEntrada(1);
		if (habilitacion == ValorLogico.CERO)
			return ValorLogico.Z;
		if (habilitacion == ValorLogico.U)
			return ValorLogico.U;
		return valorEntrada(0);
	}

	@Override
	public void ejecutarLogicaInterna() throws Exception {
		ejecutarComponentesAnteriores();
		escribirSalida(aplicarTablaVerdad(), false);
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		if (!this.isEjecutandose())
			escribirSalida(aplicarTablaVerdad(), true);
	}

	/** La salida es triestado: puede unirse (con un punto) a otras salidas triestado. */
	@Override
	public TipoConexion getTipoConexion(Point p) throws Exception {
		TipoConexion tipo = super.getTipoConexion(p);
		if (tipo == TipoConexion.SALIDA_BIESTADO)
			return TipoConexion.SALIDA_TRIESTADO;
		return tipo;
	}

	@Override
	public Componente getCopiaComponente() {
		BufferTriestado nuevoBuffer = new BufferTriestado(this.centro, this.lado);
		nuevoBuffer.orientacionEntrada = this.orientacionEntrada;
		nuevoBuffer.grados = this.grados;
		nuevoBuffer.posicionarPatillas(nuevoBuffer.centro);
		return nuevoBuffer;
	}

	@Override
	public String getName() {
		return "Buffer Triestado";
	}

	/** Triángulo con la habilitación llegando por arriba hasta su lado superior. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int unidad = this.lado / 4;

		linea(g, -2*unidad, 0, -unidad, 0);
		linea(g, -unidad, -unidad, -unidad, unidad);
		linea(g, -unidad, -unidad, unidad, 0);
		linea(g, -unidad, unidad, unidad, 0);
		linea(g, unidad, 0, 2*unidad, 0);
		linea(g, 0, -2*unidad, 0, -unidad/2);
	}

	/** Dato a la izquierda, habilitación arriba y salida a la derecha (sin girar). */
	@Override
	public void posicionarPatillas(Point centroComponente) {
		int mitad = this.lado / 2;
		entradas.clear();
		salidas.clear();
		entradas.add(puntoGirado(-mitad, 0));
		entradas.add(puntoGirado(0, -mitad));
		salidas.add(puntoGirado(mitad, 0));
	}
}
