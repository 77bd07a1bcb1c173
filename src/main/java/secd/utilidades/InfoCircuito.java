package secd.utilidades;

/**
 * Datos de un circuito del proyecto: su nombre, su ruta relativa al proyecto y si es el
 * circuito principal.
 */
public class InfoCircuito {

	private String nombre;
	private String url;
	private boolean principal;

	public InfoCircuito(String nombre, String url, boolean principal) {
		this.nombre = nombre;
		this.url = url;
		this.principal = principal;
	}

	public String getNombre() {
		return nombre;
	}

	public String getUrl() {
		return url;
	}

	public boolean esPrincipal() {
		return principal;
	}
}
