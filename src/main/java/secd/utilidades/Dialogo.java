/*
 * Builds the Swing message, confirmation and file-chooser dialogs that the application shows to
 * the user, and returns any choice to the caller. Most messages are assembled by concatenating
 * localized strings from Idioma with component names, one name per line. Confirmation methods
 * return the int option from JOptionPane and leave the decision to the caller, while informative
 * ones return nothing. Every method is static and no state is kept between calls. The dialogs are
 * centred on the Aplicacion or FormularioMacro passed in.
 */
package secd.utilidades;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import secd.Aplicacion;
import secd.FormularioMacro;
import secd.Idioma;
import secd.Proyecto;

/*
 * ******************************************************************
 * Dialogos que le aparecen al usuario y estos reflejan
 * posibles errores o mensajes
 *******************************************************************
 */

public class Dialogo {
	
	/**
	 * Warns that componenteABorrar is still used by other components. The message is the
	 * "Componente" text, the name and the "ComponenteUtilizado" text, then each user on its own
	 * line, then the "BorrarComponenteUsado" text. Nothing is returned, so the caller does not
	 * learn how the user reacted.
	 */
	public static void mostrarDialogoComponentesBorrados(Aplicacion aplicacion,
														Proyecto proyecto, 
														String componenteABorrar,
														 ArrayList<String> componentesQueLoUtilizan){
		
		String mensaje = "";
		
		// Mensaje de usuario advirtiendo de que el componente está siendo utilizado
		// y por qué componentes está siendo utilizado
		mensaje = Idioma.getString("Componente") + " "
                + componenteABorrar + " "
                + Idioma.getString("ComponenteUtilizado");
		
		StringBuffer stringBuffer = new StringBuffer();
		// A raw iterator is used, so each element is cast back to String. An empty list adds
		// nothing and the final warning follows directly. For example, ["A", "B"] adds "A\nB\n".
		Iterator it = componentesQueLoUtilizan.iterator();
		while( it.hasNext() ){
			String componenteNombre = (String) it.next();
			
			stringBuffer.append( componenteNombre + "\n" );
		}

		mensaje = mensaje + stringBuffer.toString();
		
		// Aviso final sobre el borrado del componente
		mensaje = mensaje + Idioma
                .getString("BorrarComponenteUsado");
		
		// Modal: the call blocks until the user closes the warning.
		JOptionPane.showMessageDialog( aplicacion, 
				   		mensaje, 
				   		Idioma.getString("BorrarComponente"), 
				   		JOptionPane.WARNING_MESSAGE );
	}

    /**
     * The two localized texts are joined with a space. The result is JOptionPane.YES_OPTION,
     * NO_OPTION, or CLOSED_OPTION if the window is closed without choosing, so callers should
     * compare against YES_OPTION and not assume only two values.
     */
    public static int mostrarDialogoComponenteDuplicado( FormularioMacro formularioMacro ){  
        
        int opcion = JOptionPane
                    .showConfirmDialog(formularioMacro,
                                       Idioma.getString("ErrorComponenteDuplicado") + " "
                                       + Idioma.getString("Sobrescribir"),
                                       Idioma.getString("ComponenteRepetido"),
                                       JOptionPane.YES_NO_OPTION);
        return opcion;
    }
    
    /**
     * Same title and return values as the duplicate dialog, but the body is a single localized
     * text.
     */
    public static int mostrarDialogoComponenteExistente( FormularioMacro formularioMacro ){
        int opcion = JOptionPane
                    .showConfirmDialog( formularioMacro,
                                        Idioma.getString("ComponenteExistente"),
                                        Idioma.getString("ComponenteRepetido"),
                                        JOptionPane.YES_NO_OPTION );
        return opcion;
    }
    
    /**
     * Existen componentes borrados en el proyecto que no han sido reimportados
     * @param proyecto 
     */
    public static void mostrarDialogoComponentesBorradosSinRestaurar(Aplicacion aplicacion,
            Proyecto proyecto ) {
        
        String mensaje = "";
        
        mensaje = Idioma.getString("AnteriormenteBorrado");
        
        // Obtenemos todos los componentes borrados
        ArrayList<String> componentesBorrados = proyecto.getComponentesBorrados();
        StringBuffer stringBuffer = new StringBuffer();
		// Each name returned by proyecto.getComponentesBorrados() goes on its own line between the
		// two halves of the message.
		Iterator it = componentesBorrados.iterator();
		while( it.hasNext() ){
			String componenteNombre = (String) it.next();
			
			stringBuffer.append( componenteNombre + "\n" );
		}
        
        mensaje = mensaje + stringBuffer.toString();
        
        // Segunda parte del mensaje
        mensaje = mensaje + Idioma.getString("AnteriormenteBorrado2");
        
        // Shown with the error icon and the localized "Error" title, and blocks until dismissed.
        JOptionPane.showMessageDialog(  aplicacion, 
                                        mensaje, 
                                        Idioma.getString("Error"), 
                                        JOptionPane.ERROR_MESSAGE );
    }
    
    /**
     * Mostrar al usuario un mensaje de que pueden existir cambios no guardados
     * y que debe guardar los cambios realizados
     * @param aplicacion
     * @return 
     */
    public static int mostrarDialogoGuardarCambios(Aplicacion aplicacion){
        
        // The loaded circuit name sits between two localized fragments with no added spaces, so
        // any spacing must come from the strings themselves. The returned option lets the caller
        // decide whether to save.
        int opcion = JOptionPane
                    .showConfirmDialog(aplicacion,
                                       Idioma.getString("GuardarCambios") + 
                                       aplicacion.getNombreCircuitoCargado() + 
                                       Idioma.getString("GuardarCambios2"),
                                       Idioma.getString("MensajeGuardar"),
                                       JOptionPane.YES_NO_OPTION);
        return opcion;
    }

    /**
     * The selected file's name, passed through extraerNombreSinExtension, heads the message,
     * followed by nombresSubcomponentes one per line. Only informs and returns nothing.
     */
    public static void mostrarDialogoNuevosComponentes( Aplicacion aplicacion,
                                                        File ficheroSeleccionado,
                                                        ArrayList<String> nombresSubcomponentes){
        
        // The component name shown is whatever the project's extraerNombreSinExtension gives for
        // the chosen file.
        String nombreComponenteImportar = aplicacion.getProyecto().extraerNombreSinExtension(ficheroSeleccionado);
        
        String mensaje = Idioma.getString("AdemasDe") + " "
                + nombreComponenteImportar
                + " " + Idioma.getString("SeVanImportar");
        
        // Nombres de componentes a importar
        StringBuffer stringBuffer = new StringBuffer();
        // Each subcomponent name is appended with a trailing newline. An empty list leaves only
        // the header text.
        for( int i = 0; i < nombresSubcomponentes.size(); i++ ){
            stringBuffer.append( nombresSubcomponentes.get(i) + "\n" );
        }
        
        mensaje = mensaje + stringBuffer.toString();
        
        JOptionPane.showMessageDialog(aplicacion,
                                      mensaje,
                                        Idioma.getString("NuevosComponentes"),
                                        JOptionPane.INFORMATION_MESSAGE);
        
    }
    
    /**
     * Builds exactly the same text and title as mostrarDialogoNuevosComponentes from the same
     * arguments. Only informs the user.
     */
    public static void mostrarDialogoNuevosSubcomponentesNoImportados(  Aplicacion aplicacion,
                                                                        File ficheroSeleccionado,
                                                                        ArrayList<String> nombresSubcomponentes){
        
        String nombreComponenteImportar = aplicacion.getProyecto().extraerNombreSinExtension(ficheroSeleccionado);
        
        String mensaje = Idioma.getString("AdemasDe") + " "
                + nombreComponenteImportar
                + " " + Idioma.getString("SeVanImportar");
        
        // Nombres de componentes a importar
        StringBuffer stringBuffer = new StringBuffer();
        for( int i = 0; i < nombresSubcomponentes.size(); i++ ){
            stringBuffer.append( nombresSubcomponentes.get(i) + "\n" );
        }
        
        mensaje = mensaje + stringBuffer.toString();
        
        JOptionPane.showMessageDialog(aplicacion,
                                      mensaje,
                                        Idioma.getString("NuevosComponentes"),
                                        JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Obtener un fichero con un ".zip"
     * @param aplicacion
     * @param proyecto
     * @return 
     */
    public static File mostrarDialogoObtenerNombreZIP(  Aplicacion aplicacion,
                                                        Proyecto proyecto){
        File ficheroZIP = null;

        JFileChooser fc = new JFileChooser();
        // The chooser opens in the last directory stored in the preferences.
        fc.setCurrentDirectory(new File(aplicacion.getPreferencias().getUltimoDirectorioAbrirOGuardar()));

        // The filter only limits what the chooser lists. The ".zip" suffix of the result is forced
        // further down.
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("zip");
        fc.setFileFilter(filter);
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setDialogTitle(Idioma.getString("SelecionarUbicacionGuardarZIP"));

        // Blocks until the user approves, cancels or closes the chooser.
        int seleccion = fc.showSaveDialog(aplicacion);

        if (seleccion == JFileChooser.APPROVE_OPTION) {

            String nombreFicheroZIP = "";

            // Obtenemos el nombre del fichero
            nombreFicheroZIP = fc.getSelectedFile().toString();

            // The path is rebuilt as the selection's parent directory, a separator and the name
            // from extraerNombreSinExtension. ".zip" is then appended. If the user types "copia"
            // in /home/u, the result is /home/u/copia plus ".zip", whatever the filter showed.
            String nombreZIPSinExtension =
                    fc.getSelectedFile().getParent()
                    + File.separator
                    + proyecto.extraerNombreSinExtension(new File(nombreFicheroZIP));
            ficheroZIP = new File(nombreZIPSinExtension + ".zip");
            
        }else{
            // On cancel or error the method returns a File with an empty path, not null. Callers
            // must test for that empty path to detect that nothing was chosen.
            ficheroZIP = new File("");
        }
        
        return ficheroZIP;
    }
    
    /**
     * Existe un proyecto con el mismo nombre ¿desea sobrecribir el proyecto?
     * @param aplicacion
     * @return 
     */
    public static int mostrarDialogoSobreescribirFicheroProyecto( Aplicacion aplicacion){

        // Asks whether to overwrite a project of the same name and returns the JOptionPane option
        // unchanged.
        int seleccion = JOptionPane.showConfirmDialog(aplicacion,
                                                      Idioma.getString("NombreRepetido3"),
                                                      Idioma.getString("SobrescribirProyecto"),
                                                      JOptionPane.YES_NO_OPTION);        
        return seleccion;
    }
    
    /**
     * En el proyecto existe al menos un componente registrado con el mismo nombre que otro
     * que se va a reimportar ¿desea sobrescribir los componentes con el mismo nombre?
     * @param aplicacion
     * @param ficheroSeleccionado
     * @param subcomponentesExistentes
     * @param nombresSubcomponentes 
     */
    public static int mostrarDialogoSobreescribirImportarFicherosComponentes(   Aplicacion aplicacion,
                                                                                File ficheroSeleccionado,
                                                                                ArrayList<String> subcomponentesExistentes,
                                                                                ArrayList<String> nombresSubcomponentes){
        
        // The message starts with the header and then each component that already exists, one per
        // line.
        String mensaje = Idioma.getString("SobrescribirComponentes");
        
        StringBuffer stringBuffer = new StringBuffer();
        for(String nombreSubcomponente : subcomponentesExistentes){
            stringBuffer.append( nombreSubcomponente + "\n");   
        }
        mensaje = mensaje + stringBuffer.toString();
        
        // Resto de componentes que se van a importar, pero que no se van a sobreescribir
        StringBuffer stringBuffer2 = new StringBuffer();
        // Only names for which aplicacion.existeComponenteImportado is false are gathered here, so
        // the second list excludes those that will be overwritten.
        for(String nombreSubcomponente : nombresSubcomponentes){
            
            if(!aplicacion.existeComponenteImportado(nombreSubcomponente)){
                stringBuffer2.append(nombreSubcomponente + "\n");
            }
            
        }
        String nombresSubcomponentesNoImportados = stringBuffer2.toString();
        
        // Existen componentes que se van a importar pero que no se van a sobreescribir
        // ya que no existen con anterioridad en el proyecto
        if(!nombresSubcomponentesNoImportados.isEmpty()){
            
            String nombreComponenteImportar = aplicacion.getProyecto().extraerNombreSinExtension(ficheroSeleccionado);

             mensaje = mensaje + Idioma.getString("YAdemasDe")
                        + " " + nombreComponenteImportar
                        + " " + Idioma.getString("SeVanImportar")                        
                        + nombresSubcomponentesNoImportados
                        + "\n";
        }
        
        // A fixed run of spaces is inserted before the final "EstasSeguro" question.
        mensaje = mensaje + "                                      "
                        + Idioma.getString("EstasSeguro");

        // The caller receives YES_OPTION, NO_OPTION or CLOSED_OPTION and must treat anything other
        // than YES_OPTION as a refusal to overwrite.
        int seleccion = JOptionPane.showConfirmDialog(  aplicacion,
                                                    mensaje,
                                                    Idioma.getString("SobrescribirComponentes2"),
                                                    JOptionPane.YES_NO_OPTION);
        
        return seleccion;
    }
    
    /**
     * Modal warning with a caller-supplied text and title, centred on the main window.
     */
    public static void mostrarMensajeAviso(    Aplicacion aplicacion,
                                    String mensaje,
                                    String titulo){
    	JOptionPane.showMessageDialog(  aplicacion, 
                                                mensaje, 
                                                titulo, 
                                                JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Same warning as the Aplicacion overload, but centred on a FormularioMacro.
     */
    public static void mostrarMensajeAviso(    FormularioMacro formularioMacro,
                                    String mensaje,
                                    String titulo){
    	JOptionPane.showMessageDialog(  formularioMacro, 
                                                mensaje, 
                                                titulo, 
                                                JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Modal error with a caller-supplied text and title.
     */
    public static void mostrarMensajeError(    Aplicacion aplicacion,
                                    String mensaje,
                                    String titulo){
    	JOptionPane.showMessageDialog(  aplicacion, 
                                                mensaje, 
                                                titulo, 
                                                JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Unlike mostrarMensajeError, this method returns as soon as the dialog is shown.
     */
    public static void mostrarMensajeErrorSinModal(Aplicacion aplicacion,
			String mensaje,
			String titulo) {
    	
    	// Mensaje sin modal (se puede seguir usando la ventana a la vez) 
    	JOptionPane jOPane = new JOptionPane();
    	jOPane.setMessage(mensaje);
    	jOPane.setMessageType(JOptionPane.ERROR_MESSAGE);
    	
    	// createDialog wraps the pane in a JDialog owned by aplicacion with the given title. It is
    	// created modal, hence the next line.
    	JDialog jDialog = jOPane.createDialog(aplicacion, titulo);
    	// Turning modality off means setVisible does not block, so the user can keep working in
    	// the main window while the error stays open.
    	jDialog.setModal(false);
    	// Keeps the error above the main window even when the user clicks back into it.
    	jDialog.setAlwaysOnTop(true);
    	jDialog.setVisible(true);
	}
}
