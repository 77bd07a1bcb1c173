/*
 * Tests GestorFicheros file handling. A .cir saved from a Circuito is loaded into a fresh one and
 * compared field by field, and getVersion reads the version from a .pro header. The public static
 * helper definido builds the fixed one-input, one-output ComponenteDefinido that ProyectoTest also
 * imports.
 */
package secd.io;

import static org.junit.Assert.*;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.Aplicacion;
import secd.Circuito;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Distancia;

public class GestorFicherosTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** Componente con una entrada 'a' a la izquierda y una salida 's' a la derecha. */
	public static ComponenteDefinido definido(String nombre, Point p, Circuito c) {
		// The drawing is 40 by 20, with the input at offset (-30,0) and the output at (30,0).
		// Input "a" and output "s" both map to index 0, so an instance at (150,50) has its output
		// pin at (180,50).
		Hashtable<String, Integer> entradas = new Hashtable<String, Integer>();
		entradas.put("a", 0);
		Hashtable<String, Integer> salidas = new Hashtable<String, Integer>();
		salidas.put("s", 0);
		return new ComponenteDefinido(p, 40, 20, nombre,
				new ArrayList<Distancia>(Arrays.asList(new Distancia(-30, 0))),
				new ArrayList<Distancia>(Arrays.asList(new Distancia(30, 0))), entradas, salidas, c);
	}

	/** Un .cir vuelve con su interfaz, sus etiquetas y el componente que usa con su propia interfaz. */
	@Test
	public void guardarYCargarComponente() throws Exception {
		// The circuit holds a labelled point "a" and an instance of "sub", with "top" as its
		// interface. No sub.cir is written here, yet the loaded instance must still have its pin
		// position and output name.
		Aplicacion app = new Aplicacion();
		Circuito circuito = new Circuito(app);
		PuntoInterconexion a = new PuntoInterconexion(new Point(50, 50), 10, circuito, true);
		a.setEtiqueta("a");
		circuito.getComponentes().add(a);
		circuito.getComponentes().add(definido("sub", new Point(150, 50), circuito));
		circuito.setInterfaz(definido("top", new Point(0, 0), circuito));
		String dir = carpeta.getRoot().toString();
		new GestorFicheros(circuito, app).guardarCircuito(dir, "top", false);

		Circuito leido = new Circuito(app);
		assertTrue(new GestorFicheros(leido, app).cargarCircuito(dir, "top", false, false, false));
		assertEquals("top", leido.getNombre());
		ComponenteDefinido interfaz = leido.getInterfaz();
		assertEquals(40, interfaz.getAnchoDibujo());
		assertEquals(20, interfaz.getAltoDibujo());
		assertEquals(30, interfaz.getOffsetsSalidas().get(0).x);
		assertEquals(Integer.valueOf(0), interfaz.getMapeoEntradas().get("a"));
		// Components come back in saved order: the point at index 0 and sub at index 1.
		PuntoInterconexion punto = (PuntoInterconexion) leido.getComponentes().get(0);
		assertEquals("PuntoEtiqueta", punto.getName());
		assertEquals("a", punto.getEtiqueta());
		ComponenteDefinido sub = (ComponenteDefinido) leido.getComponentes().get(1);
		assertEquals("sub", sub.getNombreEspecifico());
		assertEquals(new Point(180, 50), sub.getPatillaSalida(0));
		assertEquals("s", sub.getNombreSalida(0));
	}

	/** La versión se lee de la cabecera del .pro; un fichero ilegible da -1. */
	@Test
	public void versionDelProyecto() throws Exception {
		File viejo = carpeta.newFile("viejo.pro");
		// A header-only file; the space in "version ='1'" still parses as 1, while text without a
		// header gives -1.
		Files.write(viejo.toPath(), "<proyecto version ='1' nombre='viejo'>\r\n</proyecto>".getBytes("UTF-8"));
		File roto = carpeta.newFile("roto.pro");
		Files.write(roto.toPath(), "no es un proyecto".getBytes("UTF-8"));
		// getVersion needs neither a circuit nor an application, so both constructor arguments are
		// null.
		GestorFicheros gestor = new GestorFicheros(null, null);
		assertEquals(1, gestor.getVersion(viejo));
		assertEquals(-1, gestor.getVersion(roto));
	}
}
