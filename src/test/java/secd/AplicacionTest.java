/*
 * Starts the main window and checks how it is wired: the default exception handler, the canvas
 * inside the scroller, the tree, the palette and the menu titles. It also checks that the grid
 * preference survives a restart, that ZIP export packs the project files, and how the recent-files
 * menu is ordered. Tests that need the full startup path go through iniciar on the event thread;
 * the others build an Aplicacion directly. Each test disposes of every window it opens.
 */
package secd;

import static org.junit.Assert.*;
import static secd.io.GestorFicherosTest.definido;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.componentes.ComponenteDefinido;

public class AplicacionTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** Prepara la ventana como main, en el hilo de eventos y sin mostrarla. */
	private Aplicacion iniciar() throws Exception {
		Aplicacion[] app = new Aplicacion[1];
		// invokeAndWait blocks until Aplicacion.iniciar has run on the event thread; the
		// one-element array lets the lambda hand back the result, since a captured local must be
		// effectively final.
		SwingUtilities.invokeAndWait(() -> app[0] = Aplicacion.iniciar());
		return app[0];
	}

	/** Componentes de la clase dada dentro del contenedor. */
	private static <T> ArrayList<T> buscar(Container c, Class<T> clase) {
		ArrayList<T> lista = new ArrayList<T>();
		for (Component hijo : c.getComponents()) {
			if (clase.isInstance(hijo))
				lista.add(clase.cast(hijo));
			if (hijo instanceof Container)
				lista.addAll(buscar((Container) hijo, clase));
		}
		return lista;
	}

	@Test
	public void arrancaConLienzoArbolPaletaYMenus() throws Exception {
		Aplicacion app = iniciar();
		// Starting through iniciar installs the application's handler for uncaught exceptions as
		// the default for every thread.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ManejadorExcepcionesPorDefecto);
		assertSame(app.getCircuitoEnPantalla(), app.getScroller().getViewport().getView());
		assertSame(app.getContentPane(), app.getScroller().getParent());
		// The first JTree found in the content pane must display the application's own root node.
		assertSame(app.getRaizArbol(), buscar(app.getContentPane(), JTree.class).get(0).getModel().getRoot());

		JMenuBar barra = app.getJMenuBar();
		String[] menus = { "Archivo", "Editar", "Ver", "Componente", "Simulacion" };
		assertEquals(menus.length, barra.getMenuCount());
		for (int i = 0; i < menus.length; i++)
			assertEquals(Idioma.getString(menus[i]), barra.getMenu(i).getText());
		assertEquals("Sin título - secd 1.0", app.getTitle());
		assertEquals("Sin título", app.getRaizArbol().toString());

		// Elegir en la paleta fija el componente que colocará el lienzo
		ArrayList<JToggleButton> paleta = buscar(app.getContentPane(), JToggleButton.class);
		// The palette holds 14 toggle buttons; the third selects "Or" as the component to place,
		// and the first clears the choice back to null.
		assertEquals(14, paleta.size());
		paleta.get(2).doClick();
		assertEquals("Or", app.getComponenteActual());
		paleta.get(0).doClick();
		assertNull(app.getComponenteActual());
		app.dispose();
	}

	@Test
	public void laRejillaSeGuardaEnLasPreferencias() throws Exception {
		Aplicacion app = iniciar();
		// Forcing the state to false before the click makes the click always turn the grid on,
		// whatever an earlier saved preference left.
		app.getItemVerRejilla().setState(false);
		app.getItemVerRejilla().doClick();
		assertTrue(app.getCircuitoEnPantalla().mostrarRejilla);
		app.getPreferencias().guardarPreferencias();

		// A second instance reads the preferences saved above, so both the canvas and the menu
		// item start with the grid shown.
		Aplicacion otra = iniciar();
		assertTrue(otra.getCircuitoEnPantalla().mostrarRejilla);
		assertTrue(otra.getItemVerRejilla().getState());

		// The grid is switched off and saved again, so the stored preference ends up off.
		otra.getItemVerRejilla().doClick();
		assertFalse(otra.getCircuitoEnPantalla().mostrarRejilla);
		otra.getPreferencias().guardarPreferencias();
		app.dispose();
		otra.dispose();
	}

	@Test
	public void exportarZIPConElProyectoYSusComponentes() throws Exception {
		Aplicacion app = new Aplicacion();
		File dir = carpeta.newFolder("p");
		app.getProyecto().setPath(dir);
		app.getProyecto().setNombre("p");
		Files.write(new File(dir, "p.pro").toPath(), "<proyecto/>".getBytes());
		Files.write(new File(dir, "sub.cir").toPath(), "<esquema/>".getBytes());
		app.añadirComponenteNoExistenteProyectoActual(definido("sub", new Point(0, 0), app.getCircuitoEnPantalla()), false);
		// Un nombre que ya está en el árbol no se repite, pero el nodo toma la nueva definición
		ComponenteDefinido nuevo = definido("sub", new Point(0, 0), app.getCircuitoEnPantalla());
		app.añadirComponenteNoExistenteProyectoActual(nuevo, false);
		assertEquals(1, app.getRaizArbol().getChildCount());
		assertSame(nuevo, ((DefaultMutableTreeNode) app.getRaizArbol().getChildAt(0)).getUserObject());

		File zip = carpeta.newFile("p.zip");
		app.exportarZIP(zip);
		try (ZipFile z = new ZipFile(zip)) {
			ArrayList<String> nombres = new ArrayList<String>();
			z.stream().forEach(e -> nombres.add(e.getName()));
			Collections.sort(nombres);
			assertEquals("[p.pro, sub.cir]", nombres.toString());
			assertEquals("<esquema/>", new String(z.getInputStream(z.getEntry("sub.cir")).readAllBytes()));
		}
		app.dispose();
	}

	@Test
	public void archivosRecientesElUltimoPrimeroSinRepetirYConMaximo() throws Exception {
		Aplicacion app = new Aplicacion();
		// Worked example: after p1 to p7 the menu keeps the five newest, p7 p6 p5 p4 p3; adding p5
		// again moves it to the front instead of duplicating it, giving p5 p7 p6 p4 p3.
		for (int i = 1; i <= 7; i++)
			app.añadirArchivoReciente(new File("/p" + i + ".pro"));
		app.añadirArchivoReciente(new File("/p5.pro"));
		// The item at index 2 of the first menu is the recent-files submenu.
		JMenu recientes = (JMenu) app.getJMenuBar().getMenu(0).getMenuComponent(2);
		String textos = "";
		for (int i = 0; i < recientes.getItemCount(); i++)
			textos += recientes.getItem(i).getText() + " ";
		assertEquals("p5.pro p7.pro p6.pro p4.pro p3.pro ", textos);
		app.dispose();
	}
}
