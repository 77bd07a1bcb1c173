/*
 * Builds the main editor window and coordinates its parts. The palette and the project tree decide
 * what the next click on the canvas places, the menus run the file, edit, component and simulation
 * actions, and edits posted through undoableSupport reach undoManager via undoableEditHappened.
 * Two dirty flags, one for canvas edits and one for the project's component list, gate every step
 * that would drop work, through preguntarYGuardarCambios, which may save with accionGuardar.
 * Opening a component pushes the circuit on screen onto circuitosSuperiores so that Atrás can
 * reload it, and loading the main circuit empties that stack. Simulation runs on the main circuit,
 * and stopping it resets cached subcircuits and flip-flops.
 */
package secd;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import secd.acciones.AccionBorrarCable;
import secd.acciones.AccionBorrarComponente;
import secd.acciones.AccionGirarComponente;
import secd.componentes.BiestableD;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.io.GestorFicheros;
import secd.simulacion.ColorChooser;
import secd.simulacion.GeneradorEntradas;
import secd.utilidades.Dialogo;

/**
 * Ventana principal: menús, paleta de componentes, árbol del proyecto y el lienzo del circuito.
 */
public class Aplicacion extends JFrame implements AplicacionInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Read in main, where it sets the default Locale before any window is built.
	 */
	public static String IDIOMA = "es";

	/** Nombres de la paleta, los mismos que entiende ComponentesCursor. */
	static final String[] NOMBRES_COMPONENTES = { "And", "Or", "Xor", "Nand", "Nor", "Not", "Buffer Triestado",
			"Bombilla", "Uno", "Cero", "Biestable", "Punto", "PuntoEtiqueta" };

	/** Número máximo de archivos recientes. */
	private static final int MAXIMO_RECIENTES = 5;

	private Circuito circuitoEnPantalla = new Circuito(this);
	private Proyecto proyecto = new Proyecto(this);
	private ArrayList<File> archivosRecientes = new ArrayList<File>();
	/**
	 * Declared after circuitoEnPantalla and archivosRecientes because field initializers run in
	 * textual order; placed earlier, it would receive null for both. It gets the same list object
	 * that rellenarArchivosRecientes reads, not a copy made here.
	 */
	private Preferencias preferencias = new Preferencias(this, circuitoEnPantalla, archivosRecientes);
	private JScrollPane scroller;
	private UndoManager undoManager = new UndoManager();
	private UndoableEditSupport undoableSupport = new UndoableEditSupport();
	private DefaultMutableTreeNode raizArbol = new DefaultMutableTreeNode();
	private DefaultTreeModel modeloArbol = new DefaultTreeModel(raizArbol);
	private JTree arbol = new JTree(modeloArbol);
	/**
	 * Maps a circuit name with its extension to its path relative to the project directory;
	 * directorioCircuito resolves names through it, and borrarReferenciasAComponentesDefinidos
	 * empties it.
	 */
	private Hashtable<String, File> infoCircuitos = new Hashtable<String, File>();
	/**
	 * Cleared when the simulation stops, and on a simular call that arrives while no simulation is
	 * running.
	 */
	private Hashtable<String, ArrayList<Componente>> subcircuitosSimulados = new Hashtable<String, ArrayList<Componente>>();
	private GeneradorEntradas generadorEntradas;
	private boolean simulando;
	private String componenteActual;
	private String nombreCircuitoSeleccionado;
	/**
	 * An empty path stands for no loaded circuit file.
	 */
	private File pathCircuitoCargado = new File("");
	/** Ediciones del circuito en pantalla sin guardar. */
	private boolean cambiosCircuito;
	/** Cambios del proyecto (componentes añadidos o borrados) sin guardar. */
	private boolean cambiosProyecto;
	/**
	 * Post-incremented by getIdSiguienteSubcircuito, so ids run 0, 1, 2 and never repeat within a
	 * session.
	 */
	private int idSubcircuito = 0;
	/** Circuitos superiores (nombre con extensión) a los que vuelve Atrás. */
	private ArrayList<String> circuitosSuperiores = new ArrayList<String>();

	// Paleta y menús
	private ButtonGroup grupoPaleta = new ButtonGroup();
	private JToggleButton botonSeleccionar;
	private JMenu menuRecientes;
	private JMenuItem itemDeshacer, itemRehacer, itemCopiar, itemPegar, itemBorrar, itemGirar, itemAtras;
	private JCheckBoxMenuItem itemVerRejilla = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem itemVerFlechas = new JCheckBoxMenuItem();

	public static void main(String[] args) {
		// Los diálogos estándar de Swing (botones Sí/No, selector de ficheros) también en español.
		Locale.setDefault(new Locale(IDIOMA));
		// The window is created and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(() -> iniciar().setVisible(true));
	}

	/**
	 * Preparación de main sin mostrar la ventana: manejador de excepciones, ventana y preferencias.
	 */
	static Aplicacion iniciar() {
		// El hilo de eventos también usa el manejador por defecto.
		Thread.setDefaultUncaughtExceptionHandler(new ManejadorExcepcionesPorDefecto());
		Aplicacion aplicacion = new Aplicacion();
		// Preferences are applied only after the constructor has built the canvas and the menus.
		aplicacion.preferencias.cargarPreferencias();
		return aplicacion;
	}

	public Aplicacion() {
		// Edits that actions post to undoableSupport come back to undoableEditHappened, which
		// files them in undoManager.
		undoableSupport.addUndoableEditListener(this);

		setScroller(new JScrollPane(circuitoEnPantalla));
		getContentPane().add(scroller, BorderLayout.CENTER);

		JPanel izquierda = new JPanel(new BorderLayout());
		izquierda.add(crearPaleta(), BorderLayout.NORTH);
		izquierda.add(new JScrollPane(crearArbol()), BorderLayout.CENTER);
		izquierda.setPreferredSize(new Dimension(180, 600));
		getContentPane().add(izquierda, BorderLayout.WEST);

		setJMenuBar(crearMenus());

		// Closing the window does nothing by itself; the listener below sends it through salir,
		// which can cancel when the user declines to discard changes.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				salir();
			}
		});

		// Must run after the palette and the menus exist, because it reaches botonSeleccionar,
		// itemAtras and the undo items. Copy, delete and rotate start disabled, and paste stays
		// disabled until the first copy.
		empezarProyectoNuevo();
		desactivarOpcionesMenu();
		itemPegar.setEnabled(false);
		setSize(1024, 720);
		setLocationRelativeTo(null);
	}

	// Construcción de la ventana

	private JPanel crearPaleta() {
		// Zero rows with one column: one button per row, with as many rows as there are buttons.
		JPanel paleta = new JPanel(new GridLayout(0, 1, 0, 2));
		// The Select button carries a null component, so pressing it leaves placement mode.
		botonSeleccionar = crearBotonPaleta(paleta, Idioma.getString("Seleccionar"), null);
		botonSeleccionar.setSelected(true);
		for (String nombre : NOMBRES_COMPONENTES)
			crearBotonPaleta(paleta, nombre, nombre);
		return paleta;
	}

	private JToggleButton crearBotonPaleta(JPanel paleta, String texto, String componente) {
		JToggleButton boton = new JToggleButton(texto);
		// Choosing a palette entry clears the tree selection, so a defined component no longer
		// shadows the choice.
		boton.addActionListener(e -> {
			arbol.clearSelection();
			setComponenteActual(componente);
		});
		// The button group keeps at most one palette button pressed.
		grupoPaleta.add(boton);
		paleta.add(boton);
		return boton;
	}

	private JTree crearArbol() {
		// Selecting a tree component releases the palette and makes "ComponenteDefinido" the
		// current type; crearNuevoComponente then looks up the chosen name in the tree. Selecting
		// the root is ignored because nodoSeleccionado returns null for it.
		arbol.addTreeSelectionListener(e -> {
			DefaultMutableTreeNode nodo = nodoSeleccionado();
			if (nodo == null)
				return;
			grupoPaleta.clearSelection();
			setNombreCircuitoSeleccionado(nodo.toString());
			setComponenteActual("ComponenteDefinido");
		});
		JPopupMenu menuArbol = new JPopupMenu();
		JMenuItem itemBorrarComponente = new JMenuItem(Idioma.getString("BorrarComponente"));
		itemBorrarComponente.addActionListener(e -> borrarComponenteDelArbol());
		menuArbol.add(itemBorrarComponente);
		arbol.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mostrarMenu(e);
			}
			public void mouseReleased(MouseEvent e) {
				mostrarMenu(e);
			}
			// Called on both press and release because platforms raise the popup trigger on
			// different events.
			private void mostrarMenu(MouseEvent e) {
				if (!e.isPopupTrigger())
					return;
				TreePath camino = arbol.getPathForLocation(e.getX(), e.getY());
				if (camino == null)
					return;
				// The node under the pointer is selected first, so the popup's delete acts on the
				// row that was clicked.
				arbol.setSelectionPath(camino);
				if (nodoSeleccionado() != null)
					menuArbol.show(arbol, e.getX(), e.getY());
			}
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && nodoSeleccionado() != null)
					abrirComponenteDelArbol(nodoSeleccionado().toString());
			}
		});
		// While the tree has focus this binding is consulted before the Edit menu's Delete
		// accelerator, so the key removes the tree component instead of the canvas selection.
		arbol.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "borrarComponente");
		arbol.getActionMap().put("borrarComponente", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				borrarComponenteDelArbol();
			}
		});
		return arbol;
	}

	/** El componente (hijo de la raíz) seleccionado en el árbol, o null. */
	private DefaultMutableTreeNode nodoSeleccionado() {
		TreePath camino = arbol.getSelectionPath();
		// The root holds the project name and is not a component, so it counts as no selection.
		if (camino == null || camino.getLastPathComponent() == raizArbol)
			return null;
		return (DefaultMutableTreeNode) camino.getLastPathComponent();
	}

	private JMenuBar crearMenus() {
		JMenuBar barra = new JMenuBar();
		int ctrl = InputEvent.CTRL_DOWN_MASK;

		JMenu archivo = new JMenu(Idioma.getString("Archivo"));
		crearItem(archivo, "Nuevo", KeyStroke.getKeyStroke(KeyEvent.VK_N, ctrl), e -> accionNuevo());
		crearItem(archivo, "Abrir", KeyStroke.getKeyStroke(KeyEvent.VK_O, ctrl), e -> accionAbrir());
		menuRecientes = new JMenu(Idioma.getString("ArchivosRecientes"));
		archivo.add(menuRecientes);
		crearItem(archivo, "Guardar", KeyStroke.getKeyStroke(KeyEvent.VK_S, ctrl), e -> accionGuardar());
		crearItem(archivo, "GuardarComo", null, e -> accionGuardarComo());
		crearItem(archivo, "CambiarNombre", null, e -> accionCambiarNombre());
		archivo.addSeparator();
		crearItem(archivo, "ImportarComponente", null, e -> accionImportarComponente());
		crearItem(archivo, "ExportarZIP", null, e -> accionExportarZIP());
		archivo.addSeparator();
		crearItem(archivo, "Salir", KeyStroke.getKeyStroke(KeyEvent.VK_Q, ctrl), e -> salir());
		barra.add(archivo);

		JMenu editar = new JMenu(Idioma.getString("Editar"));
		// After undo and redo despuesDeEditar marks the canvas as changed, even when the undo
		// returns it to its saved state.
		itemDeshacer = crearItem(editar, "Deshacer", KeyStroke.getKeyStroke(KeyEvent.VK_Z, ctrl), e -> {
			if (undoManager.canUndo())
				undoManager.undo();
			despuesDeEditar();
		});
		itemRehacer = crearItem(editar, "Rehacer", KeyStroke.getKeyStroke(KeyEvent.VK_Y, ctrl), e -> {
			if (undoManager.canRedo())
				undoManager.redo();
			despuesDeEditar();
		});
		editar.addSeparator();
		itemCopiar = crearItem(editar, "Copiar", KeyStroke.getKeyStroke(KeyEvent.VK_C, ctrl), e -> {
			// Paste becomes available only once something has been copied.
			circuitoEnPantalla.copiar();
			itemPegar.setEnabled(true);
		});
		// El siguiente clic en el lienzo pega allí lo copiado.
		itemPegar = crearItem(editar, "Pegar", KeyStroke.getKeyStroke(KeyEvent.VK_V, ctrl),
				e -> circuitoEnPantalla.setModoPegar(true));
		// The simulation is stopped before deleting; the selected components are deleted first and
		// then the selected cables.
		itemBorrar = crearItem(editar, "Borrar", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), e -> {
			setSimulando(false);
			new AccionBorrarComponente(circuitoEnPantalla, this).actionPerformed(e);
			new AccionBorrarCable(circuitoEnPantalla, this).actionPerformed(e);
		});
		itemGirar = crearItem(editar, "Girar", KeyStroke.getKeyStroke(KeyEvent.VK_R, ctrl), e -> {
			setSimulando(false);
			new AccionGirarComponente(circuitoEnPantalla, this).actionPerformed(e);
		});
		barra.add(editar);

		JMenu ver = new JMenu(Idioma.getString("Ver"));
		itemVerRejilla.setText(Idioma.getString("Rejilla"));
		itemVerRejilla.addActionListener(e -> {
			circuitoEnPantalla.mostrarRejilla(itemVerRejilla.getState());
			circuitoEnPantalla.repaint();
		});
		ver.add(itemVerRejilla);
		itemVerFlechas.setText(Idioma.getString("Flechas"));
		itemVerFlechas.addActionListener(e -> {
			circuitoEnPantalla.mostrarFlechas(itemVerFlechas.getState());
			circuitoEnPantalla.repaint();
		});
		ver.add(itemVerFlechas);
		crearItem(ver, "Colores", null, e -> {
			ColorChooser colores = new ColorChooser(circuitoEnPantalla);
			colores.setLocationRelativeTo(this);
			colores.setVisible(true);
			circuitoEnPantalla.repaint();
		});
		barra.add(ver);

		JMenu componente = new JMenu(Idioma.getString("Componente"));
		crearItem(componente, "CrearComponente", null, e -> accionCrearComponente());
		// Disabled until a component is opened and the stack of upper circuits has an entry.
		itemAtras = crearItem(componente, "Atras", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.ALT_DOWN_MASK),
				e -> accionAtras());
		itemAtras.setEnabled(false);
		barra.add(componente);

		JMenu simulacion = new JMenu(Idioma.getString("Simulacion"));
		crearItem(simulacion, "Simular", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), e -> accionSimular());
		crearItem(simulacion, "Parar", KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), e -> accionPararLaSimulacion());
		barra.add(simulacion);

		return barra;
	}

	/**
	 * The key is looked up in Idioma for the item's text; the item is returned so that callers can
	 * keep it and later toggle it.
	 */
	private JMenuItem crearItem(JMenu menu, String clave, KeyStroke atajo, ActionListener accion) {
		JMenuItem item = new JMenuItem(Idioma.getString(clave));
		if (atajo != null)
			item.setAccelerator(atajo);
		item.addActionListener(accion);
		menu.add(item);
		return item;
	}

	// Acciones del menú Archivo

	/** Deja la ventana con un proyecto vacío sin nombre ni directorio. */
	private void empezarProyectoNuevo() {
		// Stops any simulation first, then empties the canvas. The null path and name make the
		// next save go through guardarProyectoComo.
		accionPararLaSimulacion();
		circuitoEnPantalla.limpiar();
		proyecto.setPath(null);
		proyecto.setNombre(null);
		borrarReferenciasAComponentesDefinidos();
		// Labels the tree root and, because the cleared canvas is the main circuit, also names
		// that circuit.
		setNombreProyectoActual(Idioma.getString("SinTitulo"));
		pathCircuitoCargado = new File("");
		despuesDeAbrir();
	}

	/** Estado de la ventana tras abrir un proyecto: el circuito principal en pantalla y sin cambios. */
	private void despuesDeAbrir() {
		setCursor(Cursor.getDefaultCursor());
		// With no project name, the root keeps the label set earlier, such as the untitled text
		// from empezarProyectoNuevo.
		if (proyecto.getNombre() != null)
			setNombreProyectoActual(proyecto.getNombre());
		mostrarNombreFichero(circuitoEnPantalla.getNombre());
		// A freshly opened project shows its main circuit, so there is nothing to go back to and
		// no undo history.
		circuitosSuperiores.clear();
		permitirIrAtras(false);
		setComponenteActual(null);
		resetearListaAcciones();
		// Both dirty flags are cleared last, after loading and the resets above, so a later prompt
		// reflects only user edits.
		cambiosCircuito = false;
		cambiosProyecto = false;
		// Expands the root so the project's components are visible in the tree.
		arbol.expandRow(0);
		circuitoEnPantalla.repaint();
	}

	private void accionNuevo() {
		if (preguntarYGuardarCambios())
			empezarProyectoNuevo();
	}

	private void accionAbrir() {
		accionPararLaSimulacion();
		boolean abierto = proyecto.abrirProyecto();
		// The cursor is restored whether the open succeeded or was cancelled.
		setCursor(Cursor.getDefaultCursor());
		if (!abierto)
			return;
		despuesDeAbrir();
		añadirArchivoReciente(new File(proyecto.getNombreCompleto()));
	}

	/** Abre un proyecto de la lista de archivos recientes. */
	private void abrirArchivoReciente(File fichero) {
		if (!preguntarYGuardarCambios())
			return;
		// A recent entry whose file is gone is reported and removed from the list and the menu.
		if (!fichero.exists()) {
			Dialogo.mostrarMensajeError(this, Idioma.getString("ErrorAbrirProyecto2"), Idioma.getString("ErrorAbrirProyecto"));
			archivosRecientes.remove(fichero);
			rellenarArchivosRecientes();
			return;
		}
		if (!proyecto.esUnaVersionCorrecta(fichero))
			return;
		accionPararLaSimulacion();
		String nombre = proyecto.extraerNombreSinExtension(fichero);
		// A failure here is reported, and the window state is still reset and the file still moved
		// to the head of the recents.
		try {
			proyecto.abrirProyecto(fichero.getParentFile(), nombre);
		}
		catch (Exception e) {
			Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorAbrirProyecto") + " " + nombre);
		}
		preferencias.setUltimoDirectorioAbrirOGuardar(fichero.getParent());
		despuesDeAbrir();
		añadirArchivoReciente(fichero);
	}

	/** Pone el fichero el primero de los recientes, sin repetirlo y con un máximo de entradas. */
	void añadirArchivoReciente(File fichero) {
		// Stored as absolute so that File.equals matches the same file reached by different
		// relative paths. Example with [a,b,c,d,e]: adding c gives [c,a,b,d,e]; adding f gives
		// [f,a,b,c,d,e], trimmed to five by dropping e.
		fichero = fichero.getAbsoluteFile();
		archivosRecientes.remove(fichero);
		archivosRecientes.add(0, fichero);
		while (archivosRecientes.size() > MAXIMO_RECIENTES)
			archivosRecientes.remove(archivosRecientes.size() - 1);
		rellenarArchivosRecientes();
	}

	/**
	 * Guarda el proyecto; si el lienzo muestra un componente, guarda su fichero .cir y, si el
	 * proyecto ha cambiado, la lista de componentes del .pro.
	 * @return true si se ha guardado
	 */
	private boolean accionGuardar() {
		// A project without a directory is saved through the save-as dialog; a path still null
		// afterwards means the user cancelled.
		if (proyecto.getPath() == null) {
			proyecto.guardarProyectoComo();
			setCursor(Cursor.getDefaultCursor());
			if (proyecto.getPath() == null)
				return false;
			cambiosProyecto = false;
		}
		else if (circuitoEnPantalla.esPrincipal()) {
			if (!proyecto.comprobarCoherenciaComponentes()) {
				Dialogo.mostrarDialogoComponentesBorradosSinRestaurar(this, proyecto);
				return false;
			}
			proyecto.guardarProyecto();
			proyecto.guardarCircuito(directorioCircuito(proyecto.getNombre(), true), proyecto.getNombre(), true);
			proyecto.terminarGuardarProyecto();
			cambiosProyecto = false;
		}
		else {
			// With a component on screen only its .cir file is written; the .pro is rewritten only
			// if the component list changed as well.
			String nombre = circuitoEnPantalla.getNombre();
			proyecto.guardarCircuito(directorioCircuito(nombre, false), nombre, false);
			if (cambiosProyecto && !guardarListaProyecto())
				return false;
		}
		// Reached only when every write above succeeded; a false return leaves cambiosCircuito set
		// so the next prompt asks again.
		cambiosCircuito = false;
		mostrarNombreFichero(circuitoEnPantalla.getNombre());
		añadirArchivoReciente(new File(proyecto.getNombreCompleto()));
		return true;
	}

	/**
	 * Reescribe el .pro con los componentes del árbol y el circuito principal tal como está guardado.
	 * @return false si no se ha guardado
	 */
	private boolean guardarListaProyecto() {
		// Same coherence check as accionGuardar, so a list with inconsistent deletions is not
		// written.
		if (!proyecto.comprobarCoherenciaComponentes()) {
			Dialogo.mostrarDialogoComponentesBorradosSinRestaurar(this, proyecto);
			return false;
		}
		String directorio = directorioCircuito(proyecto.getNombre(), true);
		// The saved main circuit is loaded into a separate Circuito, so the .pro and main circuit
		// can be rewritten while the component stays on screen.
		GestorFicheros principal = new GestorFicheros(new Circuito(this), this);
		try {
			principal.cargarCircuito(directorio, proyecto.getNombre(), false, false, true);
			proyecto.guardarProyecto();
			principal.guardarCircuito(directorio, proyecto.getNombre(), true);
		}
		catch (Exception e) {
			Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorGuardar"));
			return false;
		}
		proyecto.terminarGuardarProyecto();
		cambiosProyecto = false;
		return true;
	}

	private void accionGuardarComo() {
		// Guardar como trabaja sobre el circuito principal.
		if (!circuitoEnPantalla.esPrincipal()) {
			// Save-as works on the main circuit: pending edits are saved or discarded first, and
			// it stops if the main circuit cannot be reloaded.
			if (!preguntarYGuardarCambios() || !volverAlPrincipal())
				return;
		}
		proyecto.guardarProyectoComo();
		setCursor(Cursor.getDefaultCursor());
		// Returns without clearing the flags when the project still has no directory.
		if (proyecto.getPath() == null)
			return;
		cambiosCircuito = false;
		cambiosProyecto = false;
		añadirArchivoReciente(new File(proyecto.getNombreCompleto()));
	}

	private void accionCambiarNombre() {
		if (proyecto.getPath() == null) {
			Dialogo.mostrarMensajeAviso(this, Idioma.getString("ProyectoSinGuardar"), Idioma.getString("CambiarNombre"));
			return;
		}
		if (!preguntarYGuardarCambios())
			return;
		// A null result means the dialog was cancelled; blank names are ignored and others are
		// trimmed.
		String nombre = JOptionPane.showInputDialog(this, Idioma.getString("NuevoNombreProyecto"), proyecto.getNombre());
		if (nombre == null || nombre.trim().isEmpty())
			return;
		accionPararLaSimulacion();
		// The old name is removed from the recents before the rename so that only the new one
		// remains in the list.
		archivosRecientes.remove(new File(proyecto.getNombreCompleto()).getAbsoluteFile());
		proyecto.cambiarNombreProyecto(nombre.trim());
		despuesDeAbrir();
		añadirArchivoReciente(new File(proyecto.getNombreCompleto()));
	}

	private void accionImportarComponente() {
		proyecto.importarComponente();
		setCursor(Cursor.getDefaultCursor());
		circuitoEnPantalla.repaint();
	}

	private void accionExportarZIP() {
		if (proyecto.getPath() == null) {
			Dialogo.mostrarMensajeAviso(this, Idioma.getString("ProyectoSinGuardar"), Idioma.getString("ExportarZIP"));
			return;
		}
		if (!preguntarYGuardarCambios())
			return;
		File ficheroZIP = Dialogo.mostrarDialogoObtenerNombreZIP(this, proyecto);
		// Un path vacío indica que se ha cancelado.
		if (ficheroZIP.getPath().isEmpty())
			return;
		try {
			exportarZIP(ficheroZIP);
		}
		catch (IOException e) {
			Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorExportarZIP"));
		}
	}

	/** Escribe en el zip el fichero .pro del proyecto y el .cir de cada componente del árbol. */
	void exportarZIP(File ficheroZIP) throws IOException {
		// Try-with-resources closes the archive even when a copy fails. Entries use bare file
		// names, so the archive is flat, and ZipOutputStream throws if two entries share a name.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ficheroZIP))) {
			añadirAlZIP(zip, new File(proyecto.getNombreCompleto()));
			for (String nombre : obtenerComponentesArbol())
				añadirAlZIP(zip, new File(directorioCircuito(nombre, false), nombre + Proyecto.EXTENSION_COMPONENTES));
		}
	}

	private void añadirAlZIP(ZipOutputStream zip, File fichero) throws IOException {
		zip.putNextEntry(new ZipEntry(fichero.getName()));
		// Streams the file's bytes into the entry just opened; closeEntry must come before the
		// next putNextEntry.
		Files.copy(fichero.toPath(), zip);
		zip.closeEntry();
	}

	/** Pregunta si hay cambios y, si el usuario no cancela, guarda las preferencias y termina. */
	private void salir() {
		// Returning here keeps the window open; otherwise preferences are written before the
		// process ends.
		if (!preguntarYGuardarCambios())
			return;
		preferencias.guardarPreferencias();
		dispose();
		System.exit(0);
	}

	// Componentes

	private void accionCrearComponente() {
		// Proyecto.existeComponenteEnDirectorio necesita el directorio del proyecto.
		if (proyecto.getPath() == null) {
			// Without a directory the project is first given a name and location, which the
			// component form needs.
			proyecto.obtenerNombreProyecto();
			setCursor(Cursor.getDefaultCursor());
		}
		boolean eraPrincipal = circuitoEnPantalla.esPrincipal();
		FormularioMacro formulario = new FormularioMacro(circuitoEnPantalla);
		formulario.setLocationRelativeTo(this);
		formulario.setVisible(true);
		// Creado desde otro componente, el lienzo queda con un principal vacío: se carga el real.
		if (!eraPrincipal && circuitoEnPantalla.esPrincipal()) {
			// The flag is cleared so that volverAlPrincipal does not offer to save the empty main
			// circuit left on the canvas.
			cambiosCircuito = false;
			volverAlPrincipal();
		}
		circuitoEnPantalla.repaint();
	}

	private void abrirComponenteDelArbol(String nombre) {
		try {
			// The current circuit is pushed before loading; abrirComponente pops it again if the
			// load fails, and Atrás is enabled only on success.
			encolarNombreCircuitoSuperior(null);
			abrirComponente(nombre, false);
			permitirIrAtras(true);
		}
		catch (Exception e) {
			Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorAbrirComponente"));
		}
	}

	private void accionAtras() {
		if (circuitosSuperiores.isEmpty())
			return;
		// Pops the most recent upper circuit; the stored name carries its extension, which tells
		// the main circuit from a component.
		String superior = circuitosSuperiores.remove(circuitosSuperiores.size() - 1);
		boolean esPrincipal = superior.endsWith(Proyecto.EXTENSION_PROYECTO);
		// The bare name is the stored name minus its last EXTENSION_PROYECTO.length() characters.
		String nombre = superior.substring(0, superior.length() - Proyecto.EXTENSION_PROYECTO.length());
		try {
			abrirComponente(nombre, esPrincipal);
		}
		catch (Exception e) {
			Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorAbrirComponente"));
		}
		// Atrás stays enabled only while there are further upper circuits to return to.
		permitirIrAtras(!circuitosSuperiores.isEmpty());
	}

	/** Vuelve a mostrar el circuito principal del proyecto; false si no se pudo. */
	private boolean volverAlPrincipal() {
		try {
			abrirComponente(proyecto.getNombre(), true);
			return true;
		}
		catch (Exception e) {
			Dialogo.mostrarMensajeError(this, e.getMessage(), Idioma.getString("ErrorCargarPrincipal"));
			return false;
		}
	}

	/** Directorio absoluto del fichero de un circuito del proyecto. */
	private String directorioCircuito(String nombre, boolean esPrincipal) {
		// The relative path comes from infoCircuitos; when the name is not there, the project
		// directory is used. Example: project "/p" with "sum.cir" mapped to "sub" gives "/p/sub",
		// and an unknown name gives "/p/".
		File relativo = getPathCircuito(nombre + proyecto.obtenerExtension(esPrincipal));
		return proyecto.getPath() + File.separator + (relativo == null ? "" : relativo.toString());
	}

	/**
	 * Carga en el lienzo el circuito principal o el componente 'nombre'; antes pregunta si se
	 * guardan las ediciones del circuito en pantalla.
	 */
	public void abrirComponente(String nombre, boolean esPrincipal) throws Exception {
		// Only unsaved canvas edits trigger the prompt; cancelling raises an exception so callers
		// report it and do not enable Atrás.
		if (cambiosCircuito && !preguntarYGuardarCambios())
			throw new Exception(Idioma.getString("AperturaCancelada"));
		String anterior = circuitoEnPantalla.getNombreConExtension();
		try {
			new GestorFicheros(circuitoEnPantalla, this).cargarCircuito(directorioCircuito(nombre, esPrincipal), nombre,
					true, true, esPrincipal);
		}
		catch (Exception e) {
			// El circuito anterior no se ha dejado atrás.
			int ultimo = circuitosSuperiores.size() - 1;
			// Removes the top entry only when it names the circuit that was on screen, that is the
			// one the caller pushed just before this call.
			if (ultimo >= 0 && circuitosSuperiores.get(ultimo).equals(anterior))
				circuitosSuperiores.remove(ultimo);
			throw e;
		}
		// Loading the main circuit leaves nothing above it, so the stack and Atrás are reset.
		if (esPrincipal) {
			circuitosSuperiores.clear();
			permitirIrAtras(false);
		}
		// The undo history belongs to the circuit that was loaded, so it is discarded with it.
		resetearListaAcciones();
		cambiosCircuito = false;
		mostrarNombreFichero(nombre);
		circuitoEnPantalla.repaint();
	}

	private void borrarComponenteDelArbol() {
		DefaultMutableTreeNode nodo = nodoSeleccionado();
		if (nodo == null)
			return;
		String nombre = nodo.toString();
		// Removes the component from the project and from the tree model, which refreshes the
		// tree.
		proyecto.borrarComponenteProyecto(nombre);
		modeloArbol.removeNodeFromParent(nodo);
		// If the deleted component was the one being placed, placement mode ends.
		if (nombre.equals(nombreCircuitoSeleccionado))
			setComponenteActual(null);
		cambiosProyecto = true;
	}

	public void añadirComponenteNoExistenteProyectoActual(ComponenteDefinido c, boolean seleccionar) {
		// A null component is ignored.
		if (c == null)
			return;
		// Un componente creado de nuevo con un nombre que ya está en el árbol sustituye al anterior.
		for (int i = 0; i < raizArbol.getChildCount(); i++)
			if (raizArbol.getChildAt(i).toString().equals(c.toString())) {
				((DefaultMutableTreeNode) raizArbol.getChildAt(i)).setUserObject(c);
				return;
			}
		DefaultMutableTreeNode nodo = new DefaultMutableTreeNode(c);
		// Inserted through the model at the end so the tree is notified and shows the new row.
		modeloArbol.insertNodeInto(nodo, raizArbol, raizArbol.getChildCount());
		TreePath camino = new TreePath(nodo.getPath());
		arbol.scrollPathToVisible(camino);
		if (seleccionar)
			arbol.setSelectionPath(camino);
		cambiosProyecto = true;
	}

	public void borrarReferenciasAComponentesDefinidos() {
		// The nodes are changed directly, so reload is needed for the tree to redraw.
		raizArbol.removeAllChildren();
		modeloArbol.reload();
		infoCircuitos.clear();
	}

	public ArrayList<String> obtenerComponentesArbol() {
		ArrayList<String> nombres = new ArrayList<String>();
		// Names are returned in tree order, the same order exportarZIP writes the .cir files in.
		Enumeration<?> hijos = raizArbol.children();
		while (hijos.hasMoreElements())
			nombres.add(hijos.nextElement().toString());
		return nombres;
	}

	public boolean existeComponenteImportado(String nombre) {
		return obtenerComponentesArbol().contains(nombre);
	}

	/**
	 * Un componente nuevo del tipo dado en 'punto'; para "ComponenteDefinido", del componente
	 * elegido en el árbol.
	 */
	public Componente crearNuevoComponente(String nombreComponente, Point punto) {
		Componente c;
		if (nombreComponente.equals("ComponenteDefinido")) {
			// Scans every tree node for the selected name; if several match, the last one wins.
			ComponenteDefinido prototipo = null;
			Enumeration<?> hijos = raizArbol.children();
			while (hijos.hasMoreElements()) {
				DefaultMutableTreeNode nodo = (DefaultMutableTreeNode) hijos.nextElement();
				if (nodo.toString().equals(nombreCircuitoSeleccionado))
					prototipo = (ComponenteDefinido) nodo.getUserObject();
			}
			// No match, for example after the component was deleted, gives null for the caller to
			// handle.
			if (prototipo == null)
				return null;
			// A copy of the tree prototype at its own Point, so the new instance does not share
			// the location object passed in.
			c = new ComponenteDefinido(prototipo, new Point(punto), circuitoEnPantalla);
		}
		else {
			// The palette component comes from ComponentesCursor, and a copy of it is attached to
			// the canvas and centred on the point.
			c = ComponentesCursor.crearNuevoComponente(nombreComponente, punto, this).getCopiaComponente();
			c.setCircuito(circuitoEnPantalla);
			c.setCentro(punto);
		}
		// Pins are placed around the final centre so they match the drawn position.
		c.posicionarPatillas(c.getCentro());
		return c;
	}

	// Simulación

	private void accionSimular() {
		// Any earlier run is stopped first so flip-flops and cached subcircuits start from their
		// initial state.
		accionPararLaSimulacion();
		// La tabla de entradas es la del circuito principal.
		if (!circuitoEnPantalla.esPrincipal() && !volverAlPrincipal())
			return;
		// The input generator is built on the main circuit now shown on the canvas.
		generadorEntradas = new GeneradorEntradas(circuitoEnPantalla);
		setSimulando(true);
		generadorEntradas.setVisible(true);
	}

	public void accionPararLaSimulacion() {
		setSimulando(false);
		cerrarGeneradorEntradas();
		// La simulación siguiente empieza con los biestables en su estado inicial.
		subcircuitosSimulados.clear();
		// Only flip-flops placed directly on the canvas are reset here; subcircuit state goes with
		// the cleared map.
		for (Componente c : circuitoEnPantalla.getComponentes())
			if (c instanceof BiestableD)
				((BiestableD) c).reiniciar();
		circuitoEnPantalla.repaint();
	}

	public void cerrarGeneradorEntradas() {
		// Disposes the generator window, if any, and drops the reference so that
		// getGeneradorEntradas returns null.
		if (generadorEntradas != null)
			generadorEntradas.dispose();
		generadorEntradas = null;
	}

	public void simular(Circuito circuito, Hashtable<String, String> entradas) {
		// Los subcircuitos guardan su estado (biestables) mientras dura la simulación.
		if (!simulando)
			subcircuitosSimulados.clear();
		// Marks the run as active before computing, so following calls keep the cached subcircuit
		// state.
		setSimulando(true);
		circuito.simular(entradas);
		circuito.repaint();
	}

	// Menú Editar

	public void undoableEditHappened(UndoableEditEvent e) {
		// Every posted edit joins the undo history and marks the canvas as changed.
		undoManager.addEdit(e.getEdit());
		despuesDeEditar();
	}

	private void despuesDeEditar() {
		// Also called after undo and redo, so the menu items follow what undoManager can still do.
		cambiosCircuito = true;
		itemDeshacer.setEnabled(undoManager.canUndo());
		itemRehacer.setEnabled(undoManager.canRedo());
		circuitoEnPantalla.repaint();
	}

	public void activarOpcionesMenu() {
		itemCopiar.setEnabled(true);
		itemBorrar.setEnabled(true);
		itemGirar.setEnabled(true);
	}

	public void desactivarOpcionesMenu() {
		itemCopiar.setEnabled(false);
		itemBorrar.setEnabled(false);
		itemGirar.setEnabled(false);
	}

	public void resetearListaAcciones() {
		// Called whenever a different circuit is loaded or a project opened, so undo never reaches
		// edits of another circuit.
		undoManager.discardAllEdits();
		itemDeshacer.setEnabled(false);
		itemRehacer.setEnabled(false);
	}

	/**
	 * Lets the canvas and the actions check which edit commands are currently enabled.
	 */
	public boolean isBorrarEnabled() { return itemBorrar.isEnabled(); }
	public boolean isCopiarEnabled() { return itemCopiar.isEnabled(); }
	public boolean isGirarEnabled() { return itemGirar.isEnabled(); }
	public boolean isPegarEnabled() { return itemPegar.isEnabled(); }

	/** Este aviso no necesita nada más: el lienzo comprueba si el punto llegó a añadirse. */
	public void hayErrorAlColocarPunto() { }

	// Cambios y guardado

	public boolean hayCambios() {
		// Either kind of unsaved change is enough to trigger the save prompt.
		return cambiosCircuito || cambiosProyecto;
	}

	/**
	 * Si hay cambios pregunta si se guardan.
	 * @return false si el usuario cancela o el guardado no se completa
	 */
	public boolean preguntarYGuardarCambios() {
		// No changes means nothing to ask. Yes returns whether the save finished, No returns true
		// and discards, and any other answer, such as cancel or closing the dialog, returns false.
		if (!hayCambios())
			return true;
		int opcion = Dialogo.mostrarDialogoGuardarCambios(this);
		if (opcion == JOptionPane.YES_OPTION)
			return accionGuardar();
		return opcion == JOptionPane.NO_OPTION;
	}

	public void permitirGuardar(boolean guardarActivado) {
		// Sets the project dirty flag directly, so true marks the component list as unsaved and
		// false clears it.
		cambiosProyecto = guardarActivado;
	}

	public void permitirIrAtras(boolean atrasActivado) {
		itemAtras.setEnabled(atrasActivado);
	}

	/** Apila el circuito en pantalla, al que volverá Atrás tras abrir el componente. */
	public void encolarNombreCircuitoSuperior(ComponenteDefinido componente) {
		// The name is stored with its extension so that accionAtras can tell whether to reload the
		// main circuit or a component.
		circuitosSuperiores.add(circuitoEnPantalla.getNombreConExtension());
	}

	public void rellenarArchivosRecientes() {
		// Rebuilt from the list each time; each item captures its own File, and the submenu is
		// disabled when the list is empty.
		menuRecientes.removeAll();
		for (File fichero : archivosRecientes) {
			JMenuItem item = new JMenuItem(fichero.getName());
			item.setToolTipText(fichero.toString());
			item.addActionListener(e -> abrirArchivoReciente(fichero));
			menuRecientes.add(item);
		}
		menuRecientes.setEnabled(!archivosRecientes.isEmpty());
	}

	public void setNombreProyectoActual(String nombre) {
		// Relabels the tree root and notifies the model; the canvas circuit takes the name only
		// when it is the main one.
		raizArbol.setUserObject(nombre);
		modeloArbol.nodeChanged(raizArbol);
		if (circuitoEnPantalla.esPrincipal())
			circuitoEnPantalla.setNombre(nombre);
	}

	public void mostrarNombreFichero(String nombreFichero) {
		// The window title shows the loaded circuit's name followed by the program version.
		setTitle(nombreFichero + " - secd " + Version.getString("Version"));
	}

	public void setComponenteActual(String componenteActual) {
		this.componenteActual = componenteActual;
		// Null means select mode: the Select button is pressed again and the tree selection
		// cleared.
		if (componenteActual == null) {
			botonSeleccionar.setSelected(true);
			arbol.clearSelection();
		}
		// Repainted so the canvas stops drawing the ghost of the previous choice.
		circuitoEnPantalla.repaint();
	}

	public void setSimulando(boolean simular) {
		simulando = simular;
		// Repainted since the canvas is drawn differently while simulating.
		circuitoEnPantalla.repaint();
	}

	/**
	 * Returns the current value and then advances it, so the first call gives 0.
	 */
	public int getIdSiguienteSubcircuito() { return idSubcircuito++; }
	public Circuito getCircuitoEnPantalla() { return circuitoEnPantalla; }
	public Hashtable<String, File> getInfoCircuitos() { return infoCircuitos; }
	public DefaultMutableTreeNode getRaizArbol() { return raizArbol; }
	public void setPathCircuitoCargado(File path) { pathCircuitoCargado = path; }
	public File getPathCircuitoCargado() { return pathCircuitoCargado; }
	/**
	 * Null when the name is not registered, which directorioCircuito treats as the project
	 * directory itself.
	 */
	public File getPathCircuito(String nombreConExtension) { return infoCircuitos.get(nombreConExtension); }
	public String getNombreCircuitoCargado() { return circuitoEnPantalla.getNombre(); }
	public Preferencias getPreferencias() { return preferencias; }
	public Proyecto getProyecto() { return proyecto; }
	public GeneradorEntradas getGeneradorEntradas() { return generadorEntradas; }
	public JCheckBoxMenuItem getItemVerRejilla() { return itemVerRejilla; }
	public JCheckBoxMenuItem getItemVerFlechas() { return itemVerFlechas; }
	public String getComponenteActual() { return componenteActual; }
	public void setNombreCircuitoSeleccionado(String nombre) { nombreCircuitoSeleccionado = nombre; }
	public JScrollPane getScroller() { return scroller; }
	public void setScroller(JScrollPane scroller) { this.scroller = scroller; }
	public Hashtable<String, ArrayList<Componente>> getSubcircuitosSimulados() { return subcircuitosSimulados; }
	public UndoableEditSupport getUndoableSupport() { return undoableSupport; }
	public UndoManager getUndoManager() { return undoManager; }
	public boolean isSimulando() { return simulando; }
}
