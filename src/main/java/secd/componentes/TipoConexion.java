package secd.componentes;

/**
 * Tipo de la patilla en un extremo de un cable, usado para las reglas de conexión.
 */
public enum TipoConexion {
	INDEFINIDO, ENTRADA_BIESTADO, SALIDA_BIESTADO, SALIDA_TRIESTADO
}
