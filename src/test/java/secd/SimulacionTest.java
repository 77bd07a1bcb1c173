/*
 * Tests logic simulation on circuits built as a user would build them on the canvas. Components
 * are created by palette name, labelled input points are placed, and cables are created and added.
 * app.simular then runs one row of inputs given as label/value pairs. Results are read from the
 * ValorLogico on the cables feeding Bombilla lamps. The cases cover gates, the unknown U and
 * high-impedance Z values, feedback loops, D flip-flops that keep state between rows, a component
 * computed by its inner circuit, and the input table window.
 */
package secd;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.ValorLogico;
import secd.simulacion.GeneradorEntradas;
import secd.utilidades.Distancia;

/** Simulación de circuitos montados en el lienzo. */
public class SimulacionTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private Aplicacion app;
	private Circuito c;

	/**
	 * Each test gets a new Aplicacion with an 800x600 canvas, and cerrar disposes of it
	 * afterwards.
	 */
	@Before
	public void crear() {
		app = new Aplicacion();
		c = app.getCircuitoEnPantalla();
		c.setSize(800, 600);
	}

	@After
	public void cerrar() {
		app.dispose();
	}

	private Componente poner(String nombre, int x, int y) {
		Componente p = app.crearNuevoComponente(nombre, new Point(x, y));
		c.añadirComponente(p);
		return p;
	}

	private Componente entrada(String etiqueta, int x, int y) {
		// colocarComponente appends the labelled point, so the last element of the list is the one
		// just placed.
		c.colocarComponente("PuntoEtiqueta", new Point(x, y), etiqueta);
		return c.getComponentes().get(c.getNumeroElementos() - 1);
	}

	/** Une la salida s de o con la entrada e de d. */
	private Cable unir(Componente o, int s, Componente d, int e) throws Exception {
		// Creating the cable and adding it are separate steps; creation throws when the two pins
		// cannot be joined.
		Cable cable = c.conectarNuevoCable(o, d, o.getPatillaSalida(s), d.getPatillaEntrada(e));
		c.añadirConexion(cable);
		return cable;
	}

	/** Simula una fila con las entradas dadas como pares etiqueta, valor. */
	private void fila(String... valores) {
		// Arguments must come in pairs, because an odd count makes valores[i + 1] out of range.
		// fila() with no arguments simulates with an empty table, which suits circuits fed only by
		// constants.
		Hashtable<String, String> tabla = new Hashtable<String, String>();
		for (int i = 0; i < valores.length; i += 2)
			tabla.put(valores[i], valores[i + 1]);
		app.simular(c, tabla);
	}

	@Test
	public void andYXorEnLasCuatroFilas() throws Exception {
		Componente a = entrada("A", 100, 100), b = entrada("B", 100, 300);
		Componente and = poner("And", 250, 150), xor = poner("Xor", 250, 300);
		unir(a, 2, and, 0);
		unir(b, 1, and, 1);
		unir(a, 3, xor, 0);
		unir(b, 2, xor, 1);
		Cable s = unir(and, 0, poner("Bombilla", 400, 150), 0);
		Cable x = unir(xor, 0, poner("Bombilla", 400, 300), 0);
		// Un segundo punto con la etiqueta A es la misma entrada: una sola columna y el mismo valor.
		Cable otraA = unir(entrada("A", 100, 450), 2, poner("Bombilla", 250, 450), 0);
		// Each row gives A, B, the expected And lamp value and the expected Xor lamp value; for
		// example, A=1 and B=0 gives CERO and UNO.
		String[][] filas = { { "0", "0", "CERO", "CERO" }, { "0", "1", "CERO", "UNO" },
				{ "1", "0", "CERO", "UNO" }, { "1", "1", "UNO", "CERO" } };
		for (String[] f : filas) {
			fila("A", f[0], "B", f[1]);
			assertEquals(ValorLogico.valueOf(f[2]), s.getValor());
			assertEquals(ValorLogico.valueOf(f[3]), x.getValor());
			assertEquals(f[0].equals("1") ? ValorLogico.UNO : ValorLogico.CERO, otraA.getValor());
		}
		// Three labelled points exist, yet only the labels A and B count as inputs.
		assertEquals(2, c.getEntradas().size());
	}

	@Test
	public void entradaLibreDaU() throws Exception {
		Componente and = poner("And", 250, 150);
		// Only input 0 of the And is wired, so the free second input makes the output U even with
		// A=1.
		unir(entrada("A", 100, 100), 2, and, 0);
		Cable s = unir(and, 0, poner("Bombilla", 400, 150), 0);
		fila("A", "1");
		assertEquals(ValorLogico.U, s.getValor());
	}

	@Test
	public void bufferDesactivadoDaZ() throws Exception {
		Componente buffer = poner("Buffer Triestado", 250, 150);
		// Cero feeds both the data pin 0 and the enable pin 1; with enable at 0 the output is Z,
		// and there are no labelled inputs to pass.
		unir(poner("Cero", 100, 100), 0, buffer, 0);
		unir(poner("Cero", 100, 250), 0, buffer, 1);
		Cable s = unir(buffer, 0, poner("Bombilla", 400, 150), 0);
		fila();
		assertEquals(ValorLogico.Z, s.getValor());
	}

	/** Puertas realimentadas, como dos Nand o dos Nor cruzadas, se calculan sin quedarse sin pila. */
	@Test
	public void puertasRealimentadas() throws Exception {
		for (String puerta : new String[] { "Nand", "Nor", "Or", "And" }) {
			// The canvas is cleared before each gate type, so each pass holds only one
			// cross-coupled pair; the test passes when simular returns, and no value is asserted.
			c.limpiar();
			Componente p1 = poner(puerta, 250, 100), p2 = poner(puerta, 250, 300);
			unir(entrada("S", 100, 100), 2, p1, 0);
			unir(entrada("R", 100, 300), 2, p2, 0);
			unir(p1, 0, p2, 1);
			unir(p2, 0, p1, 1);
			fila("S", "0", "R", "1");
		}
	}

	/** Volver a pintar la tabla de entradas no suma oyentes de teclado a sus celdas. */
	@Test
	public void tablaDeEntradasSinOyentesRepetidos() {
		entrada("A", 100, 100);
		GeneradorEntradas generador = new GeneradorEntradas(c);
		// The table is the view of the JScrollPane that is the window's first content component;
		// the cell at row 0, column 1 is rendered twice.
		JTable tabla = (JTable) ((JScrollPane) generador.getContentPane().getComponent(0)).getViewport().getView();
		Component celda = tabla.prepareRenderer(tabla.getCellRenderer(0, 1), 0, 1);
		int oyentes = celda.getKeyListeners().length;
		// The second result is discarded and celda is read again, so the check relies on the
		// renderer returning the same component both times.
		tabla.prepareRenderer(tabla.getCellRenderer(0, 1), 0, 1);
		assertEquals(oyentes, celda.getKeyListeners().length);
		generador.dispose();
	}

	@Test
	public void biestableGuardaSuEstado() throws Exception {
		// Input 0 is D and input 1 is the clock C. Trace: C goes 0 to 1 with D=1 and loads UNO; D
		// drops while C stays 1, then C falls, and Q keeps UNO; the next rise with D=0 loads CERO.
		Componente biestable = poner("Biestable", 250, 150);
		unir(entrada("D", 100, 100), 2, biestable, 0);
		unir(entrada("C", 100, 250), 2, biestable, 1);
		Cable q = unir(biestable, 0, poner("Bombilla", 400, 150), 0);
		fila("D", "1", "C", "0");
		fila("D", "1", "C", "1");
		assertEquals(ValorLogico.UNO, q.getValor());
		fila("D", "0", "C", "1");
		fila("D", "0", "C", "0");
		assertEquals(ValorLogico.UNO, q.getValor());
		fila("D", "0", "C", "1");
		assertEquals(ValorLogico.CERO, q.getValor());
	}

	@Test
	public void biestablesDeUnRelojCambianJuntos() throws Exception {
		// Registro de desplazamiento X -> Q1 -> Q2; el segundo va antes en la lista.
		Componente ff2 = poner("Biestable", 400, 150), ff1 = poner("Biestable", 250, 150);
		unir(entrada("X", 100, 100), 2, ff1, 0);
		unir(entrada("C", 100, 250), 2, ff1, 1);
		// Two separate points labelled C drive the clocks and act as a single input.
		unir(entrada("C", 300, 300), 2, ff2, 1);
		Cable q1 = unir(ff1, 0, ff2, 0);
		Cable q2 = unir(ff2, 0, poner("Bombilla", 550, 150), 0);
		String[][] filas = { { "1", "0", "CERO", "CERO" }, { "1", "1", "UNO", "CERO" },
				{ "0", "0", "UNO", "CERO" }, { "0", "1", "CERO", "UNO" }, { "0", "0", "CERO", "UNO" },
				{ "0", "1", "CERO", "CERO" } };
		for (String[] f : filas) {
			fila("X", f[0], "C", f[1]);
			assertEquals(ValorLogico.valueOf(f[2]), q1.getValor());
			assertEquals(ValorLogico.valueOf(f[3]), q2.getValor());
		}
	}

	@Test
	public void componenteCalculaPorSuCircuitoInterior() throws Exception {
		app.getProyecto().setPath(carpeta.getRoot());
		app.getProyecto().setNombre("proyecto");
		// Inner circuit: A feeds a Not whose output goes into pin 0 of the labelled point S. The
		// maps give A input index 0 and S output index 0, with pins 30 left and right of the
		// centre.
		Componente not = poner("Not", 200, 100), salida = entrada("S", 300, 100);
		unir(entrada("A", 100, 100), 2, not, 0);
		c.añadirConexion(c.conectarNuevoCable(not, salida, not.getPatillaSalida(0), salida.getPatillaSalida(0)));
		Hashtable<String, Integer> e = new Hashtable<String, Integer>(), s = new Hashtable<String, Integer>();
		e.put("A", 0);
		s.put("S", 0);
		ArrayList<Distancia> oe = new ArrayList<Distancia>(Arrays.asList(new Distancia(-30, 0)));
		ArrayList<Distancia> os = new ArrayList<Distancia>(Arrays.asList(new Distancia(30, 0)));
		c.añadirComponenteDefinido("negar", 40, 40, oe, os, e, s);
		// An instance of "negar" is placed in the same circuit and fed by X, so X=1 must come out
		// as CERO through the inner Not.
		ComponenteDefinido negar = new ComponenteDefinido(new Point(300, 200), 40, 40, "negar", oe, os, e, s, true, c);
		c.añadirComponente(negar);
		unir(entrada("X", 100, 200), 2, negar, 0);
		Cable r = unir(negar, 0, poner("Bombilla", 450, 200), 0);
		fila("X", "1");
		assertEquals(ValorLogico.CERO, r.getValor());
	}
}
