package secd;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.simulacion.GeneradorEntradas;

// SKELETON: to be completed.
public class Aplicacion extends JFrame implements AplicacionInterface {

	private static final long serialVersionUID = 1L;

	public static String IDIOMA = "es";

	private Circuito circuitoEnPantalla = new Circuito(this);
	private Proyecto proyecto = new Proyecto(this);
	private Preferencias preferencias;
	private JScrollPane scroller;
	private UndoManager undoManager = new UndoManager();
	private UndoableEditSupport undoableSupport = new UndoableEditSupport();
	private DefaultMutableTreeNode raizArbol = new DefaultMutableTreeNode();
	private Hashtable<String, File> infoCircuitos = new Hashtable<String, File>();
	private Hashtable<String, ArrayList<Componente>> subcircuitosSimulados = new Hashtable<String, ArrayList<Componente>>();
	private JCheckBoxMenuItem itemVerRejilla = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem itemVerFlechas = new JCheckBoxMenuItem();
	private GeneradorEntradas generadorEntradas;
	private boolean simulando;
	private String componenteActual;
	private File pathCircuitoCargado = new File("");

	public static void main(String[] args) {
	}

	public void abrirComponente(String nombre, boolean esPrincipal) throws Exception { }
	public void accionPararLaSimulacion() { }
	public void añadirComponenteNoExistenteProyectoActual(ComponenteDefinido c, boolean seleccionar) { }
	public void borrarReferenciasAComponentesDefinidos() { }
	public Circuito getCircuitoEnPantalla() { return circuitoEnPantalla; }
	public Hashtable<String, File> getInfoCircuitos() { return infoCircuitos; }
	public DefaultMutableTreeNode getRaizArbol() { return raizArbol; }
	public ArrayList<String> obtenerComponentesArbol() { return new ArrayList<String>(); }
	public boolean preguntarYGuardarCambios() { return true; }
	public void setNombreProyectoActual(String nombre) { }
	public void setPathCircuitoCargado(File path) { pathCircuitoCargado = path; }
	public Preferencias getPreferencias() { return preferencias; }
	public Proyecto getProyecto() { return proyecto; }
	public GeneradorEntradas getGeneradorEntradas() { return generadorEntradas; }
	public JCheckBoxMenuItem getItemVerRejilla() { return itemVerRejilla; }
	public JCheckBoxMenuItem getItemVerFlechas() { return itemVerFlechas; }
	public void rellenarArchivosRecientes() { }
	public void hayErrorAlColocarPunto() { }

	// AplicacionInterface
	public void undoableEditHappened(UndoableEditEvent e) { undoManager.addEdit(e.getEdit()); }
	public void activarOpcionesMenu() { }
	public void cerrarGeneradorEntradas() { }
	public Componente crearNuevoComponente(String nombreComponente, Point punto) { return null; }
	public void desactivarOpcionesMenu() { }
	public void encolarNombreCircuitoSuperior(ComponenteDefinido componente) { }
	public boolean existeComponenteImportado(String nombre) { return false; }
	public String getComponenteActual() { return componenteActual; }
	public int getIdSiguienteSubcircuito() { return 0; }
	public String getNombreCircuitoCargado() { return circuitoEnPantalla.getNombre(); }
	public File getPathCircuito(String subcircuito) { return infoCircuitos.get(subcircuito); }
	public File getPathCircuitoCargado() { return pathCircuitoCargado; }
	public JScrollPane getScroller() { return scroller; }
	public Hashtable<String, ArrayList<Componente>> getSubcircuitosSimulados() { return subcircuitosSimulados; }
	public UndoableEditSupport getUndoableSupport() { return undoableSupport; }
	public UndoManager getUndoManager() { return undoManager; }
	public boolean hayCambios() { return false; }
	public boolean isBorrarEnabled() { return false; }
	public boolean isCopiarEnabled() { return false; }
	public boolean isGirarEnabled() { return false; }
	public boolean isPegarEnabled() { return false; }
	public boolean isSimulando() { return simulando; }
	public void mostrarNombreFichero(String nombreFichero) { }
	public void permitirGuardar(boolean borrarActivado) { }
	public void permitirIrAtras(boolean borrarActivado) { }
	public void resetearListaAcciones() { undoManager.discardAllEdits(); }
	public void setComponenteActual(String componenteActual) { this.componenteActual = componenteActual; }
	public void setNombreCircuitoSeleccionado(String path) { }
	public void setScroller(JScrollPane scroller) { this.scroller = scroller; }
	public void setSimulando(boolean simular) { simulando = simular; }
	public void simular(Circuito circuito, Hashtable<String, String> entradas) { }
}
