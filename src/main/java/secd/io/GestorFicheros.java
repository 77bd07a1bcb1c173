package secd.io;

import java.io.File;
import java.util.ArrayList;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.utilidades.InfoCircuito;

// SKELETON: to be completed.
public class GestorFicheros {

	private Circuito circuito;
	private AplicacionInterface aplicacion;

	public GestorFicheros(Circuito circuito, AplicacionInterface aplicacion) {
		this.circuito = circuito;
		this.aplicacion = aplicacion;
	}

	public boolean cargarCircuito(String directorio, String nombre, boolean actualizarAplicacion,
			boolean mostrarErrores, boolean esPrincipal) throws Exception {
		return false;
	}

	public void guardarCircuito(String directorio, String nombre, boolean esPrincipal) throws Exception {
	}

	public ArrayList<InfoCircuito> getCircuitosProyecto(String directorio, String nombreProyecto) throws Exception {
		return new ArrayList<InfoCircuito>();
	}

	public int getVersion(File f) {
		return 0;
	}

	public static void copiarFichero(String origen, String destino) {
	}
}
