package secd;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

public class Preferencias {

	private Aplicacion aplicacion = null;
	private Circuito circuito = null;
	private ArrayList<File> archivosRecientes = new ArrayList<File>();
	private String ultimoDirectorioAbrirOGuardar;
	private String ultimoDirectorioImportar;
	
	public Preferencias(Aplicacion aplicacion, Circuito circuitoEnPantalla, ArrayList <File> archivosRecientes){
		this.aplicacion = aplicacion;
		this.circuito = circuitoEnPantalla;
		this.archivosRecientes = archivosRecientes;
	}
	
	void cargarPreferencias(){  
		Preferences prefs = Preferences.userNodeForPackage(getClass());

		// Leemos la lista de archivos recientes y comprobamos cuántos existen
		int ultimo = 1;
		String clave = "ArchivoReciente" + ultimo;
		while(prefs.get(clave, "") != ""){
			ultimo++;
			clave = "ArchivoReciente" + ultimo;
		}
		// Añadimos todos los archivos recientes
		for (int i = 1; i < ultimo; i++){
			clave = "ArchivoReciente" + i;
			if(prefs.get(clave, "") != ""){
				archivosRecientes.add(new File(prefs.get(clave, "")));
			}	
		}
		// Runs only after the list is filled, so the menu sees every entry.
		aplicacion.rellenarArchivosRecientes();
		
		
		// Defaults to "." plus the separator, the working directory.
		ultimoDirectorioAbrirOGuardar = prefs.get("ultimoDirectorioAbrirOGuardar", "." + File.separator);
		ultimoDirectorioImportar = prefs.get("ultimoDirectorioImportar", "." + File.separator);
		
		
		//Obtenemos el predeterminado, que es no mostrar la rejilla o las flechas
		String rejilla = prefs.get("Rejilla", "No");
		// Only the exact value "Si" turns the option on; anything else keeps it off.
		if(rejilla != null && rejilla.equals("Si")){
			circuito.mostrarRejilla(true);
			circuito.repaint();
			aplicacion.getItemVerRejilla().setState(true);
		}

		String flechas = prefs.get("Flechas", "No");
		if(flechas != null && flechas.equals("Si")){
			circuito.mostrarFlechas(true);
			circuito.repaint();
			aplicacion.getItemVerFlechas().setState(true);
		}
	}
	
	public String getUltimoDirectorioAbrirOGuardar() {
		return this.ultimoDirectorioAbrirOGuardar;
	}
	
	public String getUltimoDirectorioImportar() {
		return this.ultimoDirectorioImportar;
	}
	
	void guardarPreferencias(){
		Preferences prefs = Preferences.userNodeForPackage(getClass());

		// Grabamos la lista de ficheros recientes
		if(archivosRecientes != null){
			// Writes keys 1..n in list order. Keys above n from an earlier save are removed only
			// when the list is empty.
			int i = 1;
			for(File f : archivosRecientes){
				prefs.put("ArchivoReciente" + i, f.toString());
				i++;
			}
		}
		//Si la lista está vacía, borramos las preferencias si las hubiera
		if(archivosRecientes != null && archivosRecientes.isEmpty()){
			int i=1;
			while (!prefs.get("ArchivoReciente" + i, "") .equals("")){
				prefs.remove("ArchivoReciente" + i);
				i++;
			}
		}
		prefs.put("Idioma", Aplicacion.IDIOMA);
		// Requires cargarPreferencias to have run first. Both directories are null until then, and
		// Preferences.put rejects a null value.
		prefs.put("ultimoDirectorioAbrirOGuardar", ultimoDirectorioAbrirOGuardar);		
		prefs.put("ultimoDirectorioImportar", ultimoDirectorioImportar);
		
		//Grabamos si la rejilla estaba activada o desactivada
		if(circuito.mostrarRejilla) prefs.put("Rejilla","Si");
		else prefs.put("Rejilla","No");
		
		//Grabamos si las flechas de sentido se veían o no.
		if(circuito.mostrarFlechas) prefs.put("Flechas","Si");
		else prefs.put("Flechas","No");
	}

	public void setUltimoDirectorioAbrirOGuardar(String directorio) {
		this.ultimoDirectorioAbrirOGuardar = directorio;
	}
	
	public void setUltimoDirectorioImportar(String directorio) {
		this.ultimoDirectorioImportar = directorio;
	}

}
