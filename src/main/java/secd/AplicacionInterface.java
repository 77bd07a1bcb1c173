/*
 * Defines what the main window must offer to the editing actions and the circuit canvas: menu
 * enabling, creation of components, undo support, simulation state, and the file paths and names
 * of circuits. It extends UndoableEditListener, so an implementor can also be registered to
 * receive undoable edits. The actions shown post their edits through getUndoableSupport() and then
 * call desactivarOpcionesMenu().
 */
package secd;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;

public interface AplicacionInterface extends UndoableEditListener {

	
	public void activarOpcionesMenu();
	
	public void cerrarGeneradorEntradas();
	
	/**
	 * ComponentesCursor calls this for the name "ComponenteDefinido" and then centres whatever it
	 * returns on the given point.
	 */
	public Componente crearNuevoComponente(String nombreComponente, Point punto);
	
	public void desactivarOpcionesMenu();
	
	public void encolarNombreCircuitoSuperior(ComponenteDefinido componente);
	
	public boolean existeComponenteImportado(String nombre);
	
	public String getComponenteActual();
	
	public int getIdSiguienteSubcircuito();
	
	public String getNombreCircuitoCargado();
	
	public File getPathCircuito(String nombreConExtension);
	
	public File getPathCircuitoCargado();
	
	public JScrollPane getScroller();
	
	public Hashtable<String, ArrayList<Componente>> getSubcircuitosSimulados();
	
	public UndoableEditSupport getUndoableSupport();
	
	public UndoManager getUndoManager();
	
	public boolean hayCambios();
	
	public boolean isBorrarEnabled();
	
	public boolean isCopiarEnabled();
	
	public boolean isGirarEnabled();
	
	public boolean isPegarEnabled();
	
	public boolean isSimulando();
	
	public void mostrarNombreFichero(String nombreFichero);
	
	public void permitirGuardar(boolean guardarActivado);
	
	public void permitirIrAtras(boolean atrasActivado);
	
	public void resetearListaAcciones();
	
	public void setComponenteActual(String componenteActual);
	
	public void setNombreCircuitoSeleccionado(String nombre);
	
	public void setScroller(JScrollPane scroller);
	
	/**
	 * AccionBorrarCable calls setSimulando(false) after deleting, so a running simulation stops
	 * once the circuit has changed.
	 */
	public void setSimulando(boolean simular);
	
	public void simular(Circuito circuito, Hashtable<String, String> entradas);
	
}
