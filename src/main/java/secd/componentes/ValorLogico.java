package secd.componentes;

/**
 * Valores lógicos que puede llevar un cable: indefinido, cero, uno y alta impedancia.
 */
public enum ValorLogico {
	U, CERO, UNO, Z
}
