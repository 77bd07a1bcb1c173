package secd;

/**
 * Values are compared by identity; only these two constants should be used.
 */
public final class TipoConexiones {
	//Atributos accesibles para llamadas estáticas. Solo se debería crear una referencia a cada uno.
	public static final TipoConexiones ENTRADAS = new TipoConexiones();
	public static final TipoConexiones ENTRADAS_Y_SALIDAS = new TipoConexiones();
}
