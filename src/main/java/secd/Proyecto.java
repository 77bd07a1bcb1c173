package secd;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import secd.componentes.ComponenteDefinido;
import secd.io.GestorFicheros;
import secd.utilidades.Dialogo;
import secd.utilidades.ExampleFileFilter;
import secd.utilidades.InfoCircuito;
import secd.utilidades.RelativePath;

/**
 * Clase para mantener la información del proyecto actual (nombre y path absoluto)
 *
 */
public class Proyecto {
	
	/**
	 * Must match the version read from a .pro file exactly. Both older and newer files are
	 * rejected when opening.
	 */
	private static final int VERSION_FICHEROS_PRO = 2;
	
	/** extensión de los ficheros de circuitos */
	public static final String EXTENSION_COMPONENTES = ".cir";

	/** extensión de los ficheros de proyectos */
	public static final String EXTENSION_PROYECTO = ".pro";

	/** Aplicación que contiene al proyecto */
	private Aplicacion aplicacion;

	/** Nombre del proyecto */
	private String nombre;
	
	/** directorio raíz del proyecto */
	private static File path;
	
	/**
	 * Comprueba si existe un componente en el directorio del proyecto.
	 * @param nombreComponente nombre del componente
	 * @return true si el componente existe en el directorio del proyecto
	 */
	public static boolean existeComponenteEnDirectorio(String nombreComponente) {
		// path is static and must already be set, or path.toString() throws NullPointerException.
		File ficheroEnDirectorio = new File(path.toString() + File.separator + nombreComponente + EXTENSION_COMPONENTES);
		if (ficheroEnDirectorio.exists()) 
			return true;
		else return false;
	}
	
	/** Lista de componentes borrados del arbol de componentes */
	private ArrayList<String> componentesBorrados;	

	/** subcomponentes que se importarán junto con el componente */
	private ArrayList<String> subcomponentes;
			
	/** subcomponentes que ya están importados con el mismo nombre pero distinto fichero origen */
	private ArrayList<String> subcomponentesExistentes;
	
	/** subcomponentes que aún no han sido importados */
	private ArrayList<String> subcomponentesNoImportados;

	/** 
	 * Constructor
	 * @param app aplicación a la cual pertenece el proyecto
	 */
	Proyecto(Aplicacion app) {
		
		aplicacion=app;
		
		componentesBorrados=new ArrayList<String>(); 
		
		subcomponentes=new ArrayList<String>(); 
		
		subcomponentesExistentes=new ArrayList<String>();
		
		subcomponentesNoImportados=new ArrayList<String>(); 
		
	}

	/**
	 * Abre un proyecto existente. 
	 * @return true si el proyecto se ha abierto con éxito.
	 */
	public boolean abrirProyecto() {
		
		boolean seguir=aplicacion.preguntarYGuardarCambios();
		if (!seguir) return false;
		
		// Kept so a cancelled or rejected selection leaves the current project in place.
		File pathProyectoAnterior=path;
		String nombreProyectoAnterior=nombre;
		
		// Buscar nombre del nuevo proyecto 
		boolean completado=solicitarNombreProyectoExistente();
		
		if (!completado) {
			path=pathProyectoAnterior;
			nombre=nombreProyectoAnterior;
			return false;
		}
		
		try {									
			aplicacion.getPreferencias().setUltimoDirectorioAbrirOGuardar(path.toString());
			
			aplicacion.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		
			
			// Abrir el proyecto del fichero
			abrirProyectoTrasHaberSeleccionadoNombre();						
			
		}
		catch (Exception e) {
			// By this point path and nombre already name the new project even though false is
			// returned.
			Dialogo.mostrarMensajeError(aplicacion, e.getMessage(), Idioma.getString("ErrorAbrirProyecto")+" "+nombre);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Abre un nuevo proyecto
	 * @param path directorio del proyecto
	 * @param nombre nombre del proyecto
	 * @throws Exception 
	 */
	public void abrirProyecto(File path, String nombre) throws Exception {
		
		// This overload skips the save prompt, the dialog and the version check.
		this.nombre = nombre;
		Proyecto.path = path;

		aplicacion.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
		// Abrir el proyecto del fichero
		abrirProyectoTrasHaberSeleccionadoNombre();
		
	}

	/**
	 * Abre un proyecto existente independientemente de si se ha guardado o no 
	 * el circuito principal tras editarlo
	 * @throws Exception 
	 */
	private void abrirProyectoTrasHaberSeleccionadoNombre() throws Exception {
		
		GestorFicheros gestorFicheros=new GestorFicheros(aplicacion.getCircuitoEnPantalla(), aplicacion);		
		
		ArrayList<InfoCircuito> circuitos=gestorFicheros.getCircuitosProyecto(path.toString(), nombre);
		
		if (circuitos.size()==0) 
			throw(new Exception(Idioma.getString("ExceptionFichero")));
		
		// References are cleared only after the list proved non-empty, so an unreadable project
		// leaves the current components registered.
		aplicacion.borrarReferenciasAComponentesDefinidos();
		
		String mensajesError="";
		
		// A failing circuit does not stop the loop. Its message is collected and the rest still
		// load.
		for(int i=0; i<circuitos.size(); i++) {
			
			try {
				
				cargarCircuito(aplicacion, gestorFicheros, circuitos.get(i));
				
			}
			
			catch (FileNotFoundException error) {
				// The main circuit is reported with .pro and every other circuit with .cir.
				String extension=obtenerExtension(circuitos.get(i).esPrincipal());			
				String mensaje="Fichero "+circuitos.get(i).getNombre()+extension+" "+Idioma.getString("NoEncontrado");
				mensajesError=insertarMensajeError(mensajesError,mensaje);
			}
			
			catch (Exception e) {
				mensajesError=insertarMensajeError(mensajesError,Idioma.getString("Cargando")+" "+circuitos.get(i).getNombre()+": "+e.getMessage());				
			}
			
		}
			
		aplicacion.setPathCircuitoCargado(new File(""));
		
		// A freshly opened project has no pending deletions.
		componentesBorrados.clear();
			
		// All failures are reported together, one per line, after every circuit has been tried.
		if (!mensajesError.equals("")) {
			throw(new Exception(mensajesError));
		}
		
	}
	
	/**
	 * Acción importar componente.
	 * @param f componente a importar
	 */
	private void accionImportarComponente(File f) {
		
		// Fills subcomponentes by following "Definido" references recursively. It must run first
		// because both branches below read that list. Cada importación parte de una lista vacía.
		subcomponentes.clear();
		obtenerSubcomponentes(f.toString());
		
		String rutaComponenteEnProyecto=path.toString()+File.separator+f.getName();
		String rutaComponenteElegido=f.toString();
		File componenteEnProyecto=new File(rutaComponenteEnProyecto);
		
		
		/*
		 	Si el path del componente elegido es el mismo que el path del 
		 	componente en el proyecto no hay nada que importar,
			sólo cargar su definición.
		 */
		if (rutaComponenteElegido.equals(rutaComponenteEnProyecto)) {
			// For a component already in the project, only missing subcomponents are imported and
			// nothing is copied.
			obtenerSubcomponentesNoImportados(f);
			if (subcomponentesNoImportados.size()!=0) {
				Dialogo.mostrarDialogoNuevosSubcomponentesNoImportados(aplicacion,f,subcomponentesNoImportados);				
				importarSubcomponentes();				
			}
			String nombreComponenteElegido=extraerNombreSinExtension(componenteEnProyecto);
			if (!aplicacion.existeComponenteImportado(nombreComponenteElegido)) importarComponenteDeFichero(componenteEnProyecto);
		}
		
		/*
		   Si el path del componente elegido es diferente al path del 
		   componente en el proyecto copiar los ficheros
		   (si no existen no va a sobrescribir)
		*/
		else {	
			obtenerSubcomponentesExistentes(componenteEnProyecto);
										
			if (subcomponentesExistentes.size()!=0) {
				int opcion=Dialogo.mostrarDialogoSobreescribirImportarFicherosComponentes(aplicacion,f,subcomponentesExistentes,subcomponentes);
				// Any answer other than YES_OPTION abandons the whole import, including the
				// subcomponents.
				if (opcion!=JOptionPane.YES_OPTION) return;
								
			}
			else if (subcomponentes.size()!=0) {
				Dialogo.mostrarDialogoNuevosComponentes(aplicacion,f,subcomponentes);
			}
			
			// Copying happens even when the files already exist in the project, so existing files
			// are replaced.
			copiarImportarComponentes(aplicacion, rutaComponenteEnProyecto, f, componenteEnProyecto);
			
		}
		
		// Importing a name takes it back off the pending deletions.
		componentesBorrados.remove(extraerNombreSinExtension(f));		

	}
	
	/**
	 * Borra un componente del proyecto.
	 * @param componenteABorrar componente a borrar
	 */
	public void borrarComponenteProyecto(String componenteABorrar) {
		
		// Lista de referencias a componentes del proyecto
		ArrayList<String> componentesImportados, componentesQueLoUtilizan;
		// The component being deleted is dropped so it is not checked against itself.
		componentesImportados=aplicacion.obtenerComponentesArbol();
		componentesImportados.remove(componenteABorrar);
		
		// Si se borra un componente 'A' que está siendo usado por otro componente 'B' avisar									
		componentesQueLoUtilizan=new ArrayList<String>();
		
		for(String s:componentesImportados) {
			
			// Path del fichero definiendo el circuito
			String rutaComponente=path.toString()+File.separator+s+EXTENSION_COMPONENTES;			
			
			ArrayList<String> componentesUsados;			
			// Obtener nombres de los componentes especificos a través de 'rutaComponente'			
			componentesUsados=obtenerComponentesUsados(rutaComponente);			

			if (componentesUsados.contains(componenteABorrar)) {					
				componentesQueLoUtilizan.add(s);					
			}
			
		}

		if (!componentesQueLoUtilizan.isEmpty()) {						
			// This only warns. The deletion is still recorded below.
			Dialogo.mostrarDialogoComponentesBorrados(aplicacion,this,componenteABorrar,componentesQueLoUtilizan);					
		}
				
		// componentesBorrados never holds the same name twice.
		if (!componentesBorrados.contains(componenteABorrar)) componentesBorrados.add(componenteABorrar);
				
	}

	/**
	 * Cambia el nombre del proyecto.
	 * @param nombreNuevo
	 */
	public void cambiarNombreProyecto(String nombreNuevo) {
		
		// fichero y copia del proyecto actual
		String nombreProyectoAntiguo=nombre;
		
		// For path /p, nombre "a" and nombreNuevo "b", these are /p/a.pro, /p/copiaa.pro and
		// /p/b.pro.
		String rutaFicheroProyecto=path.toString()+File.separator+nombre+EXTENSION_PROYECTO;
		String rutaCopiaFicheroProyecto=path.toString()+File.separator+"copia"+nombre+EXTENSION_PROYECTO;
		String rutaNuevoFicheroProyecto=path.toString()+File.separator+nombreNuevo+EXTENSION_PROYECTO;
		
		// The copy is made before any check because it is the source for the rewrite after the
		// rename. Both rejection branches below delete it again.
		GestorFicheros.copiarFichero(rutaFicheroProyecto, rutaCopiaFicheroProyecto);
		
		File ficheroProyecto=new File(rutaFicheroProyecto);
		File copiaFicheroProyecto=new File(rutaCopiaFicheroProyecto);
		File nuevoFicheroProyecto=new File(rutaNuevoFicheroProyecto);
		
		if (nuevoFicheroProyecto.equals(ficheroProyecto)) {
			JOptionPane.showMessageDialog(aplicacion,Idioma.getString("NombreRepetido"), Idioma.getString("ErrorCambiarNombreProyecto"),JOptionPane.ERROR_MESSAGE);
			copiaFicheroProyecto.delete();
			return;
		}  
		if (nuevoFicheroProyecto.exists()) { 
			JOptionPane.showMessageDialog(aplicacion,Idioma.getString("NombreRepetido2"), Idioma.getString("ErrorCambiarNombreProyecto"),JOptionPane.ERROR_MESSAGE);
			copiaFicheroProyecto.delete();
			return;
		}
		
		ficheroProyecto.renameTo(nuevoFicheroProyecto);

		// Nombre del nuevo proyecto
		setNombre(nombreNuevo);
		
		aplicacion.setNombreProyectoActual(nombreNuevo);
	
		aplicacion.mostrarNombreFichero(nombreNuevo);		
		
		// The new file is rewritten from the copy rather than from itself, because FileWriter
		// truncates its target on opening, and reading and writing one file at once would lose its
		// content.
		cambiarNombreProyectoEnFichero(copiaFicheroProyecto, nuevoFicheroProyecto, nombreProyectoAntiguo, nombreNuevo);
			
		copiaFicheroProyecto.delete();
		
		// Abrir el proyecto del fichero renombrado						
		try {
			// Reloading makes the tree and the stored paths come from the renamed file. A failure
			// here surfaces as an unchecked RuntimeException.
			abrirProyectoTrasHaberSeleccionadoNombre();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(),e);
		}				
		
	}

	/**
	 * Cambia el nombre del proyecto de todas las etiquetas 'proyecto' en el fichero.
	 * @param copiaFicheroProyecto copia del fichero del proyecto
	 * @param nuevoFicheroProyecto nuevo fichero de proyecto
	 * @param nombreProyectoAntiguo nombre antiguo
	 * @param nombreNuevo nuevo nombre
	 */
	private void cambiarNombreProyectoEnFichero(File copiaFicheroProyecto, File nuevoFicheroProyecto, String nombreProyectoAntiguo, String nombreNuevo) {
		
		FileReader fin=null; 
		BufferedReader br=null;
		FileWriter fout=null;
		PrintWriter pw=null;
		
		try {		
			
			fin=new FileReader(copiaFicheroProyecto);
			br=new BufferedReader(fin);
			
			fout=new FileWriter(nuevoFicheroProyecto);
			pw=new PrintWriter(fout);			
			
			String linea;		
			
			while ((linea = br.readLine()) != null) {
				
				// Only lines without "<circuito" get the name replaced, so a circuit that shares
				// the project's name keeps its entry. For example, "<proyecto version ='2'
				// nombre='a'>" becomes nombre='b'.
				if (!linea.contains("<circuito")) pw.write(linea.replace("nombre='"+nombreProyectoAntiguo+"'", "nombre='"+nombreNuevo+"'") + "\n");
				else pw.write(linea + "\n");			
				
			}			
				
			br.close();
			
			pw.close();
			fout.close();
		
			fin.close();
			
		} 
		
		catch (IOException ioex) {		
			Dialogo.mostrarMensajeError(aplicacion,Idioma.getString("SinPermiso")+" "+path.toString()+File.separator+nombre+EXTENSION_PROYECTO+".\r\n"+ioex.getMessage(), Idioma.getString("ErrorGuardar"));
		}
		
		finally {
			try { if (br!=null) br.close(); } catch (IOException e) {}
			if (pw!=null) pw.close();
		}
		
	}

	/**
	 * Carga un circuito.
	 * Colocándole al final de su nombre la extensión del tipo de fichero
	 * y asignándole el path relativo indicado.
	 * @param a aplicación en la cual cargar el circuito
	 * @param gestorFicheros gestor de ficheros que almacena el circuito
	 * @param cir datos del circuito
	 * @throws Exception 
	 */
	private void cargarCircuito(Aplicacion a, GestorFicheros gestorFicheros, InfoCircuito cir) throws Exception {
					
		// cir.getUrl() is relative to the project directory. An empty url resolves to the
		// directory itself.
		String nuevaRuta=path.toString()+File.separator+cir.getUrl();
		
		// The defined component is registered only when the format is correct, but its path is
		// recorded in either case.
		boolean formatoCorrecto=gestorFicheros.cargarCircuito(nuevaRuta, cir.getNombre(), true, true,cir.esPrincipal());
		
		if (formatoCorrecto) {
			ComponenteDefinido c=a.getCircuitoEnPantalla().crearComponenteDefinido(cir.getNombre());
			aplicacion.añadirComponenteNoExistenteProyectoActual(c,false);
		}
		
		String cirConExtension=ponerExtension(cir);
		// Keys include the extension, so the main circuit and a component with the same name get
		// separate entries.
		setPathCircuito(cirConExtension,new File(cir.getUrl()));	
		
	}	
		
	/**
	 * Comprueba la coherencia de los componentes del proyecto,
	 * es decir, si se usan componentes borrados del proyecto.
	 * @return true si no se comprobaron componentes borrados incoherentes.
	 */
	public boolean comprobarCoherenciaComponentes() {
		
		if (hayComponentesUsadosSinImportar()==true && componentesBorrados.isEmpty()==false) return false;
		
		return true;
	}

	/**
	 * Copia los ficheros de los componentes y los importa.
	 * @param a aplicación
	 * @param rutaComponenteEnProyecto ruta del componente en el proyecto
	 * @param f fichero componente que se quiere importar
	 * @param componenteEnProyecto componente en el proyecto.
	 */
	private void copiarImportarComponentes(Aplicacion a, String rutaComponenteEnProyecto, File f, File componenteEnProyecto) {
	
		// Subcomponents go into the project and are imported before the component that uses them
		// is loaded.
		if (subcomponentes.size()!=0) {
			// Subcomponent files are taken from the chosen file's own directory, which is the same
			// place obtenerSubcomponentes followed them.
			copiarSubcomponentes(f.getParent()+File.separator);
			importarSubcomponentes();					
		}		
		aplicacion.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		
		GestorFicheros.copiarFichero(f.toString(),rutaComponenteEnProyecto);		
		importarComponenteDeFichero(componenteEnProyecto);
		
	}

	/**
	 * Copia los subcomponentes de un componente en el proyecto.
	 * @param directorioOrigen directorio origen de los componentes.
	 */
	private void copiarSubcomponentes(String directorioOrigen) {
		
		for(String s:subcomponentes) {
			String rutaComponente=directorioOrigen+s+EXTENSION_COMPONENTES;
			String rutaComponenteEnProyecto=path+File.separator+s+EXTENSION_COMPONENTES;
			aplicacion.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			GestorFicheros.copiarFichero(rutaComponente,rutaComponenteEnProyecto);
		}		
		
	}
	
	/**
	 * Copia los componentes del proyecto (los del árbol) desde el directorio anterior.
	 * @param componentesProyecto lista de componentes a copiar
	 * @param pathAnterior path desde el cual se guardó el fichero (y donde deberían estar los subcomponentes)
	 */
	private void copiarSubcomponentesProyecto(ArrayList<String> componentesProyecto, File pathAnterior) {
		
		// The list passed in becomes subcomponentes itself, not a copy.
		subcomponentes=componentesProyecto;
		copiarSubcomponentes(pathAnterior.toString()+File.separator);
		// Copiados, los componentes se leen y se guardan en el nuevo directorio del proyecto.
		for(String s:componentesProyecto) setPathCircuito(ponerExtensionCir(s),new File(""));
		
	}

	/**
	 * Crea un JFilechooser.
	 * @return jFilechooser
	 */
	JFileChooser crearJFileChooser() {

		JFileChooser chooser = new JFileChooser();
		
		ExampleFileFilter filter = new ExampleFileFilter();
	    
		filter.addExtension("pro");
	    filter.setDescription(Idioma.getString("ProyectoCircuitos"));
	    chooser.setFileFilter(filter);
	   
	    // The chooser starts in the last directory remembered for opening or saving.
	    chooser.setCurrentDirectory(new File(aplicacion.getPreferencias().getUltimoDirectorioAbrirOGuardar()));
	    
	    return chooser;
	    
	}

	/**
	 * Comprueba si la versión del fichero indicado es correcta
	 * @param f fichero
	 * @return true si la versión es correcta
	 */
	public boolean esUnaVersionCorrecta(File f) {
		
		GestorFicheros gestorFicheros=new GestorFicheros(aplicacion.getCircuitoEnPantalla(), aplicacion);
		
		int version=gestorFicheros.getVersion(f);
		
		
		if (version!=VERSION_FICHEROS_PRO) {
			Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("VersionAntigua"),Idioma.getString("ErrorVersion"));
			return false;
		}
		
		return true;
		
	}

	/**
	 * Extrae el nombre de un fichero sin su extension.
	 * @param f fichero
	 * @return nombre del proyecto sin extensión.
	 */
	public String extraerNombreSinExtension(File f) {
		return extraerNombreSinExtension(f.getName());
	}

	/**
	 * Extrae el nombre de un fichero sin su extension.
	 * @param nombreConExtension nombre del fichero con su extensión
	 * @return nombre del proyecto sin extensión.
	 */
	private String extraerNombreSinExtension(String nombreConExtension) {
		
		String nombreSinExtension=nombreConExtension;
		
		// The name is cut at the first dot: "a.b.cir" gives "a". A name without a dot is returned
		// unchanged.
		if (nombreConExtension.indexOf(".")!=-1)
		{
			nombreSinExtension = nombreConExtension.substring(0,nombreConExtension.indexOf("."));			
		}
		
		return nombreSinExtension;
		
	}
	
	/**
	 * Devuelve los componentes borrados.
	 * @return componentes borrados
	 */
	public ArrayList<String> getComponentesBorrados() {
		// Returns the field itself, so changes made by callers affect the project.
		return componentesBorrados;
	}

	/**
	 * Devuelve el nombre del proyecto
	 * @return nombre del proyecto
	 */
	public String getNombre() {
		return nombre;
	}
	
	/**
	 * Devuelve el path del circuito principal, relativo al proyecto.
	 * @return path circuito principal
	 */
	private String getPathCircuitoPrincipal() {
		String circuitoConExtension=nombre+EXTENSION_PROYECTO;
		// Reads the relative path stored under the main circuit's name plus ".pro".
		return aplicacion.getPathCircuito(circuitoConExtension).toString();
	}
	
	/**
	 * Devuelve el nombre completo del proyecto.
	 * @return nombre completo del proyecto.
	 */
	public String getNombreCompleto() {
		// For path /p and nombre "a", this gives /p/a.pro.
		return path+File.separator+nombre+EXTENSION_PROYECTO;
	}
	
	/**
	 * Devuelve el path del proyecto.
	 * @return path del proyecto
	 */
	public File getPath() {
		return path;
	}
		
	/**
	 * Guarda circuito
	 * @param directorio directorio del proyecto
 	 * @param nombreCircuito nombre del circuito
 	 * @param esPrincipal true si es el circuito principal
	 */
	void guardarCircuito(String directorio, String nombreCircuito, boolean esPrincipal){
				
		GestorFicheros gestorFicheros=new GestorFicheros(aplicacion.getCircuitoEnPantalla(), aplicacion);
		
		try {
			gestorFicheros.guardarCircuito(directorio,nombreCircuito,esPrincipal);			
		}
		catch (Exception e) {
			// Errors are shown to the user and not propagated.
			Dialogo.mostrarMensajeError(aplicacion, e.getMessage(), Idioma.getString("ErrorGuardarCircuito"));
		}		
		
	}
	
	/**
	 * Guarda el proyecto.
	 */
	public void guardarProyecto() {		
							
		Writer fout=null;
		
		try {
			
			File f=new File(path.toString()+File.separator+nombre+EXTENSION_PROYECTO);
							
			// Written as UTF-8 regardless of the platform default.
			fout= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),"UTF8"));
			
			// The header carries the version that esUnaVersionCorrecta checks on opening. The
			// closing tag is not written here: callers must follow with terminarGuardarProyecto.
			fout.write("<proyecto version ='"+VERSION_FICHEROS_PRO+"' nombre='"+nombre+"'>\r\n");
							
			Enumeration<?> circuitos=aplicacion.getRaizArbol().children();
			
			while (circuitos.hasMoreElements()) {
				
				DefaultMutableTreeNode circuito=(DefaultMutableTreeNode)circuitos.nextElement();
				
				// Every circuit is written with an empty url, so on reload cargarCircuito resolves
				// each one directly inside the project directory.
				fout.write("\t<circuito url='' nombre='"+circuito.toString()+"'/>\r\n");
										
			}			
						
			fout.close();
								
		} 
		
		catch (IOException ioex) {		
			Dialogo.mostrarMensajeError(aplicacion,Idioma.getString("SinPermiso")+" "+path.toString()+File.separator+nombre+EXTENSION_PROYECTO+".\r\n"+ioex.getMessage(), Idioma.getString("ErrorGuardar"));
		}
		
		finally {
			try { if (fout!=null) fout.close(); } catch (IOException e) {}
		}
		
	}

	/**
	 * Guarda el proyecto como.
	 */
	public void guardarProyectoComo() {

		// With no project yet, a first save asks for a location and saves the main circuit.
		if (path==null) {
	
			if (solicitarNombreProyecto(true)==false) return;
			
			guardarProyecto();
									
			String nuevaRuta=path+File.separator+aplicacion.getPathCircuitoCargado().toString();					
			guardarCircuito(nuevaRuta,aplicacion.getCircuitoEnPantalla().getNombre(),true);			
			aplicacion.mostrarNombreFichero(aplicacion.getCircuitoEnPantalla().getNombre());
			terminarGuardarProyecto();
			return;
							
		}	
		else {
			
			// Los componentes son los del árbol, también los creados o importados desde el último
			// guardado.
			ArrayList<String> componentesProyecto=aplicacion.obtenerComponentesArbol();
						
			File pathAnterior=path;
			// Only path needs restoring here, because a cancelled dialog does not change nombre.
			if (solicitarNombreProyecto(true)==false) {
				path=pathAnterior;
				return;
			}

			aplicacion.getCircuitoEnPantalla().setNombre(nombre);
					
			aplicacion.mostrarNombreFichero(aplicacion.getCircuitoEnPantalla().getNombre());							
			
			aplicacion.getRaizArbol().setUserObject(nombre);

			Enumeration<?> circuitos=aplicacion.getRaizArbol().children();
			
			/* Ubicaciones relativas a la nueva ubicación del proyecto a
			 * partir de su ubicación anterior */
			
			while (circuitos.hasMoreElements()) {
				
				DefaultMutableTreeNode circuito=(DefaultMutableTreeNode)circuitos.nextElement();		
			
				// Every child of the root is treated as a .cir component.
				String nombreConExtension=circuito.toString()+obtenerExtension(false);				
				// This is the old absolute location: the previous directory plus the stored
				// relative path.
				File rutaAntigua=(new File(pathAnterior.toString()+File.separator+
						        aplicacion.getPathCircuito(nombreConExtension))).getAbsoluteFile();
								
				try {					
					setPathCircuito(nombreConExtension, new File(RelativePath.getRelativePath(new File(path.toString()), rutaAntigua)));					
				}
				catch(IndexOutOfBoundsException e) {
					setPathCircuito(nombreConExtension, new File("")); // mismo directorio	
				}
						
			}
							
			String nuevaRuta=path+File.separator+aplicacion.getPathCircuitoCargado().toString();					
						
			// The project file is written first, then the circuit, and then the closing tag is
			// appended.
			guardarProyecto();
			
			guardarCircuito(nuevaRuta,aplicacion.getCircuitoEnPantalla().getNombre(),aplicacion.getCircuitoEnPantalla().esPrincipal());
			
			aplicacion.mostrarNombreFichero(nombre);
			
			terminarGuardarProyecto();
					
			// Subcomponent files are copied only when the directory changed. In the same directory
			// they would be copied onto themselves.
			if (path.equals(pathAnterior)==false) {	
				copiarSubcomponentesProyecto(componentesProyecto,pathAnterior);
			}											
						
			aplicacion.getCircuitoEnPantalla().repaint();
			
		}
		
	}
	
	/**
	 * Comprueba si los componentes borrados son incoherentes con los componentes usados.
	 * @return true si se usan componentes borrados
	 */
	private boolean hayComponentesUsadosSinImportar() {		

		ArrayList<String> componentesImportados;		
		componentesImportados=aplicacion.obtenerComponentesArbol();
				
		boolean hay=false;
			
		for(String s:componentesImportados) {						
							
			// Path del fichero definiendo el circuito
			String rutaComponente=path.toString()+File.separator+s+EXTENSION_COMPONENTES;				
			
			ArrayList<String> componentesUsados=obtenerComponentesUsados(rutaComponente);
			
			for(String c:componentesUsados) {				
				// Every pair is compared without stopping early. Any match makes the result true.
				for (String a:componentesBorrados) {
					if (c.equals(a)) {
						hay=true;
					} 
				}
			}
			
		}
		
		return hay;
		
	}
		
	/**
	 * Importa varios componentes de un proyecto.
	 */
	public void importarComponente() {	
	
		// With deletions pending, the save prompt is skipped.
		if (componentesBorrados.isEmpty()==true) {
			
			boolean seguir=aplicacion.preguntarYGuardarCambios();
			if (!seguir) return;
						
		}
		
		JFileChooser chooser = new JFileChooser(); 
	    
		ExampleFileFilter filter = new ExampleFileFilter();
	    
		filter.addExtension("cir");
	    filter.setDescription(Idioma.getString("CircuitosDigitales"));
	    chooser.setFileFilter(filter);
	    
	    chooser.setMultiSelectionEnabled(true);
	        
		chooser.setDialogTitle(Idioma.getString("SelecionarUbicacionAñadir"));
	    chooser.setCurrentDirectory(new File(aplicacion.getPreferencias().getUltimoDirectorioImportar()));	    
	    chooser.setDragEnabled(true);

	    if (chooser.showOpenDialog(aplicacion)==JFileChooser.APPROVE_OPTION) {
	    	File files[]=chooser.getSelectedFiles();
	    	for(File f:files) {
	    		if (f!=null) {
	    			String nombre=extraerNombreSinExtension(f);
	    			if (f.exists()==false) {
	    				Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("ErrorFicheroExista"),Idioma.getString("ErrorAñadirArchivo"));
	    			}
	    			else if (aplicacion.existeComponenteImportado(nombre)==true) { 
	    				Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("ErrorComponenteExiste")+" "+nombre+" .\r\n",Idioma.getString("ErrorAñadirArchivo"));
	    			}
	    			else if (f.isFile()==true) {
	    				// Without a project, the location is asked first. Cancelling abandons the
	    				// remaining selected files as well.
	    				if (path==null) {
	    					boolean seleccionado=solicitarNombreProyecto(true);
	    					if (seleccionado==false) return;
	    				}
	    				aplicacion.getPreferencias().setUltimoDirectorioImportar(f.getParent());
	    				accionImportarComponente(f);
	    				componentesBorrados.remove(nombre);	    				
	    			}	    			
	    		}	    		
	    	}
	    	// Saving is enabled once the dialog is accepted, even if every file was rejected.
	    	aplicacion.permitirGuardar(true);
	    } 
	    else return;
	    
	}
	
	/**
	 * Carga en el panel de diseño el contenido de un circuito.
	 * @param f fichero del circuito
	 */
	public void importarComponenteDeFichero(File f) {
	
		// Loading below replaces what is on screen, so the current circuit is captured to restore
		// it afterwards.
		File rutaAnterior=aplicacion.getPathCircuito(aplicacion.getCircuitoEnPantalla().getNombreConExtension());
		String nombreAnterior=aplicacion.getCircuitoEnPantalla().getNombre();
		boolean esPrincipal=aplicacion.getCircuitoEnPantalla().esPrincipal();
		
		GestorFicheros gestorFicheros=new GestorFicheros(aplicacion.getCircuitoEnPantalla(), aplicacion);
				
		String nombre=extraerNombreSinExtension(f);		
	
		try {
			// Cargar el nuevo circuito
			gestorFicheros.cargarCircuito(f.getParentFile().toString(),nombre,true, true,false);				
		} 
		catch (Exception e) {
			
			Dialogo.mostrarMensajeError(aplicacion,Idioma.getString("ErrorLeerArchivo")+" "+nombre+": \n"+e.getMessage(), Idioma.getString("ErrorAñadirArchivo"));
			
			// Volver a cargar el circuito anterior en la vista
			try {
				// After a failed load, the previous circuit is put back on screen before
				// returning.
				gestorFicheros.cargarCircuito(path.toString()+File.separator+rutaAnterior.toString(), nombreAnterior, true, true,esPrincipal);
			}
			catch (Exception e2) {
				Dialogo.mostrarMensajeError(aplicacion, e2.getMessage(), Idioma.getString("ErrorInterno"));	
			}
			return;
			
		}

		// Si no existe el componente añadirlo al proyecto
		ComponenteDefinido c=aplicacion.getCircuitoEnPantalla().crearComponenteDefinido(nombre);				
		aplicacion.añadirComponenteNoExistenteProyectoActual(c,false);
		

		// Si el componente no está en el directorio del proyecto,
		// añadir su path relativo al proyecto

		File pathRelativoAlProyecto;
		
		// El path de los componentes se guarda relativo al directorio del proyecto
		String pathProyectoTrimmed = path.toString().trim();
		// Both paths are trimmed and compared as strings. When they are equal, the component lives
		// in the project directory.
		String parentFileTrimmed = f.getParentFile().toString().trim();
		
		if(!pathProyectoTrimmed.equals( parentFileTrimmed)) {
			
		    File ficheroAImportar = new File(f.toString());
		    File pathProyecto = new File(path.toString());
			String fichRelativo = RelativePath.getRelativePath(pathProyecto, ficheroAImportar);
			
			// If fichRelativo were ..\lib\x.cir, the stored directory would be ..\lib.
			int indexUltimoSeparador = fichRelativo.lastIndexOf(File.separator);
		
			String dirRelativo = fichRelativo.substring(0, indexUltimoSeparador);
			
			pathRelativoAlProyecto = new File(dirRelativo);

		}
		else {
		    // Mismo directorio que proyecto
		    pathRelativoAlProyecto = new File("");
		}
		    
		setPathCircuito(ponerExtensionCir(nombre), pathRelativoAlProyecto);		
	
		// Recuperar circuito anterior del panel de diseño
		try {
			// Reopens the circuit that was on screen before the import.
			aplicacion.abrirComponente(nombreAnterior, esPrincipal);
		} catch (Exception e) {
			Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("ErrorAbrirCircuito")+" "+ nombreAnterior, Idioma.getString("ErrorAbrirComponente"));
		}
		
	}
		
	/**
	 * Importa los subcomponentes de un componente.
	 * (previamente copiados en el proyecto).
	 */
	private void importarSubcomponentes() {
		
		for(String s:subcomponentes) {
			String rutaComponente=path.toString()+File.separator+s+EXTENSION_COMPONENTES;
			File componente=new File(rutaComponente);					
			if (!aplicacion.existeComponenteImportado(s)) importarComponenteDeFichero(componente);	
			// A subcomponent that the import puts back into the tree is no longer a pending deletion.
			componentesBorrados.remove(s);
		}
		
		// Cleared so the next import starts from an empty list.
		subcomponentes.clear();
		
	}
	
	/**
	 * Inserta un mensaje de error en la lista de mensajes de errores.
	 * @param mensajesError lista de mensajes de error
	 * @param mensaje mensaje a insertar
	 * @return lista de mensajes de error con el mensaje insertado.
	 */
	private String insertarMensajeError(String mensajesError,String mensaje) {
		
		// A separator goes only between messages: "" plus "a" gives "a", then "a\r\nb".
		if (!mensajesError.equals("")) mensajesError+="\r\n";
		
		mensajesError+=mensaje;
		
		return mensajesError;
		
	}
	
	/**
	 * Obtiene los componentes (circuitos no definidos) de un proyecto.
	 * @return ArrayList con los nombres de los componentes
	 */
	private ArrayList<String> obtenerComponentesProyecto() {
		
		ArrayList<String> componentes=new ArrayList<String>();
		
		GestorFicheros gestorFicheros=new GestorFicheros(aplicacion.getCircuitoEnPantalla(), aplicacion);
		
		try {
			
			ArrayList<InfoCircuito> ComponentesDelProyecto=gestorFicheros.getCircuitosProyecto(path.toString(),nombre);
			
			if (ComponentesDelProyecto.size()==0) return componentes;
			
			for(InfoCircuito f:ComponentesDelProyecto)
				if (!f.esPrincipal()) componentes.add(f.getNombre());
			
		}
		catch (Exception e1) {			
			e1.printStackTrace();
			Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("ErrorLeerArchivo")+" "+nombre+EXTENSION_PROYECTO+": \n"+e1.getMessage(), Idioma.getString("ErrorGuardar"));
		}
				
		return componentes;
	
	}

	/**
	 * Función para obtener los nombres especificos de los componentes
	 * usados por un circuito. (Empleada para borrar componentes)
	 * @param nombreFichero nombre del fichero con todas las instancias de componentes utilizadas
	 * @return nombres de los componentes usados por el circuito.
	 */
	private ArrayList<String> obtenerComponentesUsados(String nombreFichero) {
		
		ArrayList<String> componentesUsados=new ArrayList<String>();
		
		try
	    {
	      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	      // No resolver entidades ni DTD externas
	      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      // setFeature throws when the parser does not support a feature. That failure is wrapped
	      // like any parse error below.
	      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     
	      DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
	      
	      File f = new File(nombreFichero);
	      
	      // A missing circuit file yields an empty list, so it counts as using nothing.
	      if (f.exists()) {
	      
		      Document documento = documentBuilder.parse(f);
		    
		      documento.getDocumentElement().normalize();
		                 	      
		      NodeList nodeLista = documento.getElementsByTagName("componente");
		     
		      for (int s = 0; s < nodeLista.getLength(); s++)
		      {
		        Node nodo = nodeLista.item(s);
		       
		        if (nodo.getNodeType() == Node.ELEMENT_NODE)
		        {		        	
		        	
		          Element elemento = (Element)nodo;
		          
		          NodeList listaElementosNombre = elemento.getElementsByTagName("nombre");
		          Element elementoNombre = (Element)listaElementosNombre.item(0);
		          NodeList hijosNombre = elementoNombre.getChildNodes();
		          
		          // Only components named "Definido" carry a nombre_especifico that refers to a
		          // circuit of the project.
		          String nombre=hijosNombre.item(0).getNodeValue().toString();		         
		          		          
		          if (nombre.equals("Definido")) {
		        			          
			          NodeList listaElementosNombreEspecifico = elemento.getElementsByTagName("nombre_especifico");
			          Element elementoNombreEspecifico = (Element)listaElementosNombreEspecifico.item(0);
			          NodeList hijosNombreEspecifico = elementoNombreEspecifico.getChildNodes();		         
			                    
			          String nombreEspecifico=hijosNombreEspecifico.item(0).getNodeValue().toString();
			          			         
			          if (!componentesUsados.contains(nombreEspecifico))
			          	componentesUsados.add(nombreEspecifico);
		          	}          
		          
		        }
		        
		      }
		      
	      }
	      	      
	    }
	    
		catch (Exception e) {					
			e.printStackTrace();			
			// Any parse or configuration error is rethrown unchecked. borrarComponenteProyecto and
			// hayComponentesUsadosSinImportar do not catch it.
			throw new RuntimeException(e.toString(),e);
		}
		
		return componentesUsados;
		
	}

	/**
	 * Devuelve la extensión depedendiendo de si el circuito es o no el principal
	 * @param esPrincipal true si el circuito está en la raiz
	 * @return extensión del circuito
	 */
	String obtenerExtension(boolean esPrincipal) {
		if (esPrincipal) return EXTENSION_PROYECTO;
		else return EXTENSION_COMPONENTES;
	}

	/**
	 * Obtiene el nombre y el path de un nuevo proyecto.
	 */
	void obtenerNombreProyecto() {
		
		boolean completado=false;
		
		// The dialog repeats until a location is chosen. Cancelling only shows an error and asks
		// again.
		while (!completado) {		
			completado=solicitarNombreProyecto(true);
			if (!completado) Dialogo.mostrarMensajeError(aplicacion,Idioma.getString("SeleccionarDirectorio"),Idioma.getString("ErrorAbrirNuevoComponente"));			
		}
		
	}
		
	/**
	 * Función recursiva para obtener los nombres de los subcomponentes de un componente.
	 * @param nombreFichero path del fichero del componente.
	 */
	private void obtenerSubcomponentes(String nombreFichero) {
		
		try	    {
		
		      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		      // No resolver entidades ni DTD externas
		      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		     
		      DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
		      
		      File f = new File(nombreFichero);
		      
		      // Unlike obtenerComponentesUsados, there is no existence check. A missing
		      // subcomponent file ends up as a RuntimeException from the catch below.
		      Document documento = documentBuilder.parse(f);
		    
		      documento.getDocumentElement().normalize();
		      
		      NodeList nodeLista = documento.getElementsByTagName("componente");
		     
		      for (int s = 0; s < nodeLista.getLength(); s++)
		      {
		        Node nodo = nodeLista.item(s);
		       
		        if (nodo.getNodeType() == Node.ELEMENT_NODE)
		        {		        	
		          
		          Element elemento = (Element)nodo;
		          
		          NodeList listaElementosNombre = elemento.getElementsByTagName("nombre");
		          Element elementoNombre = (Element)listaElementosNombre.item(0);
		          NodeList hijosNombre = elementoNombre.getChildNodes();
		          
		          String nombre=hijosNombre.item(0).getNodeValue().toString();		         
		          		          
		          if (nombre.equals("Definido")) {
		        			          
			          NodeList listaElementosNombreEspecifico = elemento.getElementsByTagName("nombre_especifico");
			          Element elementoNombreEspecifico = (Element)listaElementosNombreEspecifico.item(0);
			          NodeList hijosNombreEspecifico = elementoNombreEspecifico.getChildNodes();		         
			              
			          String nombreEspecifico=hijosNombreEspecifico.item(0).getNodeValue().toString();
			          
			          if (!subcomponentes.contains(nombreEspecifico))
			          	subcomponentes.add(nombreEspecifico);
			         
			          // A referenced circuit is looked for next to the file that references it. It
			          // is parsed again even when its name is already in the list.
			          obtenerSubcomponentes(f.getParent()+File.separator+nombreEspecifico+EXTENSION_COMPONENTES);		          
		          	}
		        
		        }
		      }
	      
	    }
	    
		catch (Exception e) {					
			e.printStackTrace();			
			throw new RuntimeException(e.toString(),e);
		}
		
	}
		
	/**
	 * Obtiene los subcomponentes existentes.
	 * @param componenteEnProyecto componente en el proyecto.
	 */
	private void obtenerSubcomponentesExistentes(File componenteEnProyecto) {
	
		subcomponentesExistentes.clear();
				
		// The component itself counts as existing when its file is already in the project.
		if (componenteEnProyecto.exists()==true) {		
			
			String nombre=extraerNombreSinExtension(componenteEnProyecto);
			subcomponentesExistentes.add(nombre);
			
		}
		
		for(String c:subcomponentes) {
			
			// Subcomponents are checked in the same directory as componenteEnProyecto.
			File subcomponenteEnProyecto=new File(componenteEnProyecto.getParent()+File.separator+c+EXTENSION_COMPONENTES);
			
			if (subcomponenteEnProyecto.exists()==true && !subcomponentesExistentes.contains(c)) {
				
				subcomponentesExistentes.add(c);				
								
			}
			
		}
		
	}
	
	/**
	 * Obtiene los subcomponentes que aún no han sido importados.
	 * @param f fichero que se quiere importar
	 */
	private void obtenerSubcomponentesNoImportados(File f) {
		
		subcomponentesNoImportados.clear();
		
		String nombre=extraerNombreSinExtension(f);
		
		for(String c:subcomponentes) {
			if (!aplicacion.existeComponenteImportado(c) && 
					!subcomponentesNoImportados.contains(c) && 
					!subcomponentesNoImportados.contains(nombre)) {
				subcomponentesNoImportados.add(c);
			}
		}			
		
	}
	
	/***
	 * Coloca al final del nombre del circuito la extensión correspondiente
	 * dependiendo de si es circuito principal o no.
	 * @param cir datos del circuito
	 * @return nombre con la extensión incluida
	 */
	private String ponerExtension(InfoCircuito cir) {
		
		String extension=obtenerExtension(cir.esPrincipal());
		return cir.getNombre()+extension;
		
	}
	
	/***
	 * Coloca al final del nombre del circuito la extensión de componentes.
	 * @param nombreCircuito
	 * @return nombre con la extensión incluida
	 */
	String ponerExtensionCir(String nombreCircuito) {
		return nombreCircuito+EXTENSION_COMPONENTES;
	}

	/**
	 * Pone como nombre del proyecto el mismo nombre que tenga el fichero
	 * sin la extensión del proyecto.
	 * @param f fichero del proyecto
	 */
	public void ponerNombreProyectoSegunNombreFichero(File f) {
		
		// Same rule as extraerNombreSinExtension: everything from the first dot on is dropped.
		nombre=f.getName();
		
		if (nombre.indexOf(".")!=-1)			
			nombre = nombre.substring(0,nombre.indexOf("."));			
		else
			nombre = nombre.substring(0,nombre.length());
		
	}

	/**
	 * Emplea el nombre 'name' para el proyecto.
	 * @param name nombre del proyecto
	 */
	public void setNombre(String name) {
		nombre=name;		
	}

	/** 
	 * Emplea el path 'p' como path del proyecto.
	 * @param p path del proyecto.
	 */
	public void setPath(File p) {	
		
		path=p;
		
		// Clearing the path also drops pending deletions.
		if (p==null) componentesBorrados.clear();
		
	}
	
	/**
	 * Asocia al nombre de un circuito con extensión un path relativo al proyecto.
	 * @param nombreCircuitoConExtension nombre del circuito con su extensión
	 * @param path_circuito path asociado
	 */
	public void setPathCircuito(String nombreCircuitoConExtension,File path_circuito) {
		// put replaces any path already stored under the same key.
		aplicacion.getInfoCircuitos().put(nombreCircuitoConExtension,path_circuito);
	}
	
	/**
	 * Solicita al usuario cual va a ser el nuevo nombre del proyecto y
	 * guarda en el proyecto su path y nombre.
	 * @param guardarPrincipal true si hay que guardar el circuito principal
	 * @return true si todo ha ido bien
	 */
	public boolean solicitarNombreProyecto(boolean guardarPrincipal) {
	
		JFileChooser chooser=crearJFileChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		
		chooser.setDialogTitle(Idioma.getString("SelecionarUbicacionGuardar"));		
		
		// Declining to overwrite reopens the dialog. Cancelling returns false and leaves nombre
		// and path as they were.
		while (chooser.showSaveDialog(aplicacion)==JFileChooser.APPROVE_OPTION) { 
			
			File f = chooser.getSelectedFile();
			if (f!=null) {
								
				String nombreSinExtension=extraerNombreSinExtension(f);
				String nombreExtensionPro=nombreSinExtension+EXTENSION_PROYECTO;
				File fPro=new File(chooser.getCurrentDirectory(),nombreExtensionPro);	
				
				//Si existe el fichero señalado mostrar cuadro de dialogo.
				if (fPro.exists()==true) {					
					
					int respuesta=Dialogo.mostrarDialogoSobreescribirFicheroProyecto(aplicacion);
					
					if (respuesta!=JOptionPane.OK_OPTION) {						
						continue;
					}
					
				}
								
				ponerNombreProyectoSegunNombreFichero(f);				
				
				aplicacion.setNombreProyectoActual(nombre);
								
				// The project directory is the chooser's current directory, not the parent of the
				// typed path.
				path=chooser.getCurrentDirectory();				
				
				if (guardarPrincipal == true) { 
					
					if (aplicacion.getCircuitoEnPantalla().esPrincipal() == true) {
				
						// The stored paths are reset before nuevaRuta is built, because
						// getPathCircuitoPrincipal reads the stored path for
						// nombre+".pro". With the empty path, nuevaRuta is the project directory
						// plus a separator.
						aplicacion.setPathCircuitoCargado(new File(""));
																
						setPathCircuito(nombre+obtenerExtension(true),new File(""));
						
						String nuevaRuta=path+File.separator+getPathCircuitoPrincipal();					
						guardarCircuito(nuevaRuta,aplicacion.getCircuitoEnPantalla().getNombre(),true);
						
						
					}
					
				}
				
				return true;
				
			}
			
		} 
		
		return false; 
		
	}

	/**
	 * Solicita al usuario el nombre y el path de un proyecto existente
	 * @return true si la operación se ha completado con éxito
	 */
	public boolean solicitarNombreProyectoExistente() {

		JFileChooser chooser=crearJFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		
		chooser.setDialogTitle(Idioma.getString("SelecionarUbicacionAbrir"));
		    
		while (chooser.showOpenDialog(aplicacion)==JFileChooser.APPROVE_OPTION) { 
			
			File f = chooser.getSelectedFile();
			if (f!=null) {
				
				if (f.exists()==false) {
					Dialogo.mostrarMensajeError(aplicacion, Idioma.getString("ErrorAbrirProyecto2"),Idioma.getString("ErrorAbrirProyecto"));
					continue;
				}
				
				// A wrong version ends the selection with false instead of reopening the dialog,
				// unlike a missing file above.
				if (!esUnaVersionCorrecta(f)) return false;								
				
				ponerNombreProyectoSegunNombreFichero(f);
				
				path=chooser.getCurrentDirectory();							
				
				return true;
				
			}
								
		}
	
		return false;
		
	}
	
	/**
	 * Coloca la etiqueta final al proyecto.
	 */
    void terminarGuardarProyecto() {    	
    	
    	FileReader fin=null; 
    	BufferedReader br=null;

    	FileWriter fout=null;
    	PrintWriter pw=null;

    	File archivo = new File(path.toString()+File.separator+nombre+EXTENSION_PROYECTO);
    	
    	try {		
    		
    		fin=new FileReader(archivo);
    		br=new BufferedReader(fin);
    		
    		// The writer opens in append mode while the same file is still being read. The whole
    		// file is read first, so the closing tag is added only when it is not already the last
    		// line, and calling this twice does not duplicate it.
    		fout=new FileWriter(archivo,true);
    		pw=new PrintWriter(fout);			
    		
    		String linea, ultimaLinea=null;		
    		
    		while ((linea = br.readLine()) != null) {
    			
    			ultimaLinea=linea;
    			
    		}					
    		
    		if (!ultimaLinea.equals("</proyecto>")) pw.write("\n</proyecto>");							 
    		
    		br.close();
    		pw.close();
    		
    		fin.close();
    		fout.close();
    	
    	} 
    	
    	catch (IOException ioex) {		
    		Dialogo.mostrarMensajeError(aplicacion,Idioma.getString("SinPermiso")+" "+path.toString()+File.separator+nombre+EXTENSION_PROYECTO+".\r\n"+ioex.getMessage(), Idioma.getString("ErrorGuardar"));
    	}
    	
    	finally {
    		try { if (br!=null) br.close(); } catch (IOException e) {}
    		if (pw!=null) pw.close();
    	}
    	    	
    	// Deletions are pending only until the project is saved.
    	componentesBorrados.clear();
    	
    }

	
}
