/*
 * Tests saving and reopening a project through the Aplicacion's on-screen circuit, its Proyecto
 * and GestorFicheros, using a temporary folder as the project directory. Each test first writes
 * the .cir files of any defined components, then saves the main circuit with guardar. It then
 * reads the result back with getCircuitosProyecto, abrirProyecto or cargarCircuito and checks
 * names, components and connections. The setup gives the project and the main circuit the same
 * name "p", and later calls pass "p" to find p.pro and its main section.
 */
package secd;

import static org.junit.Assert.*;
import static secd.io.GestorFicherosTest.definido;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.componentes.Cable;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.componentes.Uno;
import secd.io.GestorFicheros;
import secd.utilidades.InfoCircuito;

public class ProyectoTest {

	/**
	 * A fresh directory is created for each test and removed afterwards, so files saved by one
	 * test are never seen by another.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private Aplicacion app;
	private Circuito circuito;
	private Proyecto proyecto;
	private File dir;

	@Before
	public void preparar() throws Exception {
		app = new Aplicacion();
		circuito = app.getCircuitoEnPantalla();
		proyecto = app.getProyecto();
		// The folder, the project and the main circuit all share the name "p", so p.pro is written
		// directly inside dir.
		dir = carpeta.newFolder("p");
		proyecto.setPath(dir);
		proyecto.setNombre("p");
		circuito.setNombre("p");
	}

	/** Guarda el .pro como Archivo > Guardar: cabecera, circuito principal y cierre. */
	private void guardar() {
		proyecto.guardarProyecto();
		proyecto.guardarCircuito(dir.toString(), "p", true);
		proyecto.terminarGuardarProyecto();
	}

	@Test
	public void guardarYAbrirProyecto() throws Exception {
		// The subcomponent is saved as its own sub.cir and added as a tree node before the main
		// circuit that uses it is saved and reopened.
		Circuito sub = new Circuito(app);
		sub.setInterfaz(definido("sub", new Point(0, 0), sub));
		new GestorFicheros(sub, app).guardarCircuito(dir.toString(), "sub", false);
		app.getRaizArbol().add(new DefaultMutableTreeNode("sub"));

		Uno uno = new Uno(new Point(50, 50), 40, circuito);
		PuntoInterconexion s = new PuntoInterconexion(new Point(150, 50), 10, circuito, true);
		s.setEtiqueta("s");
		circuito.getComponentes().add(uno);
		circuito.getComponentes().add(s);
		circuito.getComponentes().add(definido("sub", new Point(250, 150), circuito));
		// The cable is wired by hand: endpoints and end components are set, conectarComponentes
		// links the pins, recalcularCamino(false) computes its path, and only then is it added to
		// the connection list.
		Cable cable = new Cable(circuito);
		cable.setOrigen(uno.getPatillaSalida(0));
		cable.setDestino(s.getPatillaSalida(0));
		cable.setComponenteOrigen(uno);
		cable.setComponenteDestino(s);
		cable.conectarComponentes(uno, uno.getPatillaSalida(0), s, s.getPatillaSalida(0));
		cable.recalcularCamino(false);
		circuito.getConexiones().add(cable);
		guardar();

		// The list puts the defined "sub" first and the main circuit last, and only the last has
		// esPrincipal set.
		ArrayList<InfoCircuito> circuitos = new GestorFicheros(circuito, app).getCircuitosProyecto(dir.toString(), "p");
		assertEquals(2, circuitos.size());
		assertEquals("sub", circuitos.get(0).getNombre());
		assertFalse(circuitos.get(0).esPrincipal());
		assertEquals("p", circuitos.get(1).getNombre());
		assertTrue(circuitos.get(1).esPrincipal());

		// Emptying the circuit before abrirProyecto ensures that the 3 components and 1 cable
		// checked below come from the file, not from memory.
		circuito.getComponentes().clear();
		circuito.getConexiones().clear();
		proyecto.abrirProyecto(dir, "p");

		assertTrue(circuito.esPrincipal());
		assertEquals(3, circuito.getComponentes().size());
		assertEquals("Uno", circuito.getComponentes().get(0).getName());
		PuntoInterconexion punto = (PuntoInterconexion) circuito.getComponentes().get(1);
		assertEquals("s", punto.getEtiqueta());
		assertEquals(new Point(150, 50), punto.getCentro());
		assertEquals("sub", ((ComponenteDefinido) circuito.getComponentes().get(2)).getNombreEspecifico());
		assertEquals(1, circuito.getConexiones().size());
		// assertSame requires the reloaded cable to reference the very objects now in the
		// component list, not equal copies.
		assertSame(circuito.getComponentes().get(0), circuito.getConexiones().get(0).getComponenteOrigen());
		assertSame(punto, circuito.getConexiones().get(0).getComponenteDestino());

		// Cambiar el nombre reescribe también la sección del circuito principal
		proyecto.cambiarNombreProyecto("q");
		// The old p.pro must be gone, q.pro must carry the new section header, and the loaded
		// components must stay in place.
		assertFalse(new File(dir, "p.pro").exists());
		String texto = new String(Files.readAllBytes(new File(dir, "q.pro").toPath()), "UTF-8");
		assertTrue(texto.contains("<esquema nombre='q'>"));
		assertEquals(3, circuito.getComponentes().size());
	}

	/** Como Importar componente: copia 'top' y el 'sub' que usa desde otra carpeta y los carga. */
	@Test
	public void importarComponenteConSubcomponente() throws Exception {
		// Builds a library in a separate folder: sub.cir with interface "sub", then top.cir, saved
		// from the same Circuito after an instance of sub is added to it.
		File lib = carpeta.newFolder("lib");
		Circuito otro = new Circuito(app);
		otro.setInterfaz(definido("sub", new Point(0, 0), otro));
		new GestorFicheros(otro, app).guardarCircuito(lib.toString(), "sub", false);
		otro.getComponentes().add(definido("sub", new Point(100, 100), otro));
		otro.setInterfaz(definido("top", new Point(0, 0), otro));
		new GestorFicheros(otro, app).guardarCircuito(lib.toString(), "top", false);

		// El circuito principal guardado, que se vuelve a mostrar tras importar
		guardar();
		// The main file is given an empty path; each imported component is later expected to get
		// that same empty path.
		proyecto.setPathCircuito("p.pro", new File(""));

		// sub is copied and imported before top, the component that contains it. Each copy is
		// first loaded into a throwaway Circuito, and the assertTrue there checks the precondition
		// described below.
		for (String nombre : new String[] { "sub", "top" }) {
			GestorFicheros.copiarFichero(lib + File.separator + nombre + ".cir", dir + File.separator + nombre + ".cir");
			// Si se carga sin error, importarComponenteDeFichero no muestra ningún diálogo
			assertTrue(new GestorFicheros(new Circuito(app), app).cargarCircuito(dir.toString(), nombre, false, false, false));
			proyecto.importarComponenteDeFichero(new File(dir, nombre + ".cir"));
			assertEquals(new File(""), app.getPathCircuito(nombre + ".cir"));
			assertTrue(app.existeComponenteImportado(nombre));
		}
		// A new top instance must report that it uses sub, and importing must leave the main
		// circuit "p" on screen.
		assertTrue(definido("top", new Point(300, 300), circuito).usaComponente("sub"));
		assertTrue(circuito.esPrincipal());
		assertEquals("p", circuito.getNombre());
	}
}
