/*
 * Drives the canvas of an Aplicacion that is never shown, using synthetic mouse events and action
 * objects. It checks placement, wiring, moving, rotating, deleting, splitting cables with points,
 * copy and paste, and defined components, and in many tests that the undo manager reverses the
 * step. Each test gets a fresh application and canvas from crear and disposes of it in cerrar. The
 * helpers raton, arrastrar and colocar turn points into the press, drag and release events the
 * canvas listens to.
 */
package secd;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import secd.acciones.AccionBorrarComponente;
import secd.acciones.AccionGirarComponente;
import secd.acciones.AccionInsertarComponente;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Distancia;

/** Trabajos de edición del lienzo, con el ratón como los haría el usuario. */
public class CircuitoTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private Aplicacion app;
	private Circuito c;

	@Before
	public void crear() {
		app = new Aplicacion();
		c = app.getCircuitoEnPantalla();
		// The window is never shown, so the canvas is given an explicit size that keeps every
		// point used below, up to 800 by 600, inside it.
		c.setSize(800, 600);
	}

	@After
	public void cerrar() {
		app.dispose();
	}

	private void raton(int id, Point p) {
		// Arguments: no modifiers, one click, not a popup trigger, left button. dispatchEvent
		// hands the event straight to the canvas's listeners, so its effects are visible on
		// return.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Press, one drag and release at the target are enough for the canvas to treat the gesture as
	 * a drag; a zero-length drag acts as a click that selects.
	 */
	private void arrastrar(Point desde, Point hasta) {
		raton(MouseEvent.MOUSE_PRESSED, desde);
		raton(MouseEvent.MOUSE_DRAGGED, hasta);
		raton(MouseEvent.MOUSE_RELEASED, hasta);
	}

	/** Elige el tipo en la paleta y hace clic en p. */
	private Componente colocar(String nombre, int x, int y) {
		// The palette choice is cleared after the click so later presses select or wire instead of
		// placing again. The returned component is the last in the list, which relies on placement
		// appending at the end.
		app.setComponenteActual(nombre);
		raton(MouseEvent.MOUSE_PRESSED, new Point(x, y));
		raton(MouseEvent.MOUSE_RELEASED, new Point(x, y));
		app.setComponenteActual(null);
		return c.getComponentes().get(c.getNumeroElementos() - 1);
	}

	/** Dos And unidos de la salida del primero a la entrada 0 del segundo. */
	private Componente[] dosAndUnidos(int x2, int y2) {
		Componente a = colocar("And", 100, 100);
		Componente b = colocar("And", x2, y2);
		arrastrar(b.getPatillaEntrada(0), a.getPatillaSalida(0));
		return new Componente[] { a, b };
	}

	@Test
	public void colocarAjustaALaRejillaYSeDeshace() {
		// Worked example: a click at (103, 98) is snapped to the grid point (100, 100).
		Componente a = colocar("And", 103, 98);
		assertEquals(new Point(100, 100), a.getCentro());
		app.getUndoManager().undo();
		assertEquals(0, c.getNumeroElementos());
		app.getUndoManager().redo();
		// Redo puts back the very same object, not a copy.
		assertSame(a, c.getComponentes().get(0));
	}

	@Test
	public void noSeColocaEncimaDeOtro() {
		colocar("And", 100, 100);
		// An Or only 20 px from the And overlaps it, so the insertion is refused and the count
		// stays at 1.
		new AccionInsertarComponente(c, app.crearNuevoComponente("Or", new Point(120, 100)), app, true).actionPerformed(null);
		assertEquals(1, c.getNumeroElementos());
	}

	@Test
	public void cablearVaDeLaSalidaALaEntrada() throws Exception {
		Componente[] ab = dosAndUnidos(250, 100);
		Cable cable = c.getConexiones().get(0);
		assertSame(ab[0], cable.getComponenteOrigen());
		assertSame(ab[1], cable.getComponenteDestino());
		assertTrue(ab[1].estaEntradaConectada(ab[1].getPatillaEntrada(0)));
		app.getUndoManager().undo();
		assertEquals(0, c.getNumeroConexiones());
		assertFalse(ab[1].estaEntradaConectada(ab[1].getPatillaEntrada(0)));
		// Dos salidas no se unen.
		assertThrows(Exception.class, () -> c.conectarNuevoCable(ab[0], ab[1], ab[0].getPatillaSalida(0), ab[1].getPatillaSalida(0)));
		assertFalse(ab[0].estaSalidaConectada(ab[0].getPatillaSalida(0)));
	}

	/** Un punto al que nada alimenta admite un cable que lo alimente, aunque él ya alimente algo; un segundo, no. */
	@Test
	public void puntoQueYaAlimentaAlgoAdmiteUnaEntrada() throws Exception {
		Componente uno = colocar("Uno", 100, 100);
		c.colocarComponente("PuntoEtiqueta", new Point(200, 100), "S");
		Componente s = c.getComponentes().get(1);
		Componente b = colocar("Bombilla", 300, 100);
		// The labelled point first feeds the bulb from its pin 2; feeding the point from a second
		// source through pin 3 is then rejected.
		c.añadirConexion(c.conectarNuevoCable(s, b, s.getPatillaSalida(2), b.getPatillaEntrada(0)));
		c.conectarNuevoCable(uno, s, uno.getPatillaSalida(0), s.getPatillaSalida(0));
		Componente cero = colocar("Cero", 200, 200);
		assertThrows(Exception.class, () -> c.conectarNuevoCable(cero, s, cero.getPatillaSalida(0), s.getPatillaSalida(3)));
	}

	/** Arrastrado desde un punto hasta una salida, el cable sale de la salida. */
	@Test
	public void cableDesdeUnPuntoHastaUnaSalidaSaleDeLaSalida() {
		Componente p = colocar("Punto", 200, 200);
		Componente not = colocar("Not", 300, 200);
		// The drag starts on the point's pin and ends on the Not's output, yet the Not becomes the
		// cable's origin.
		arrastrar(p.getPatillaSalida(2), not.getPatillaSalida(0));
		assertSame(not, c.getConexiones().get(0).getComponenteOrigen());
	}

	/** Deshacer un cable quita ese cable aunque otro haya cambiado de sitio en la lista al recolocarse. */
	@Test
	public void deshacerCableTrasRecolocarOtro() {
		Componente[] ab = dosAndUnidos(400, 100);
		Componente o = colocar("And", 100, 300), d = colocar("And", 400, 300);
		arrastrar(o.getPatillaSalida(0), d.getPatillaEntrada(0));
		Cable a = c.getConexiones().get(0);
		// Worked example: placing the Or between a at x = 100 and b at x = 400 reroutes the first
		// cable, which moves from index 0 to index 1. The two undos remove the Or and then the
		// second cable, checked by identity, leaving only the first cable.
		colocar("Or", 250, 100);
		assertSame(a, c.getConexiones().get(1));
		app.getUndoManager().undo();
		app.getUndoManager().undo();
		assertEquals(Arrays.asList(a), c.getConexiones());
		assertTrue(ab[1].estaEntradaConectada(ab[1].getPatillaEntrada(0)));
		assertFalse(d.estaEntradaConectada(d.getPatillaEntrada(0)));
	}

	@Test
	public void seleccionarYMover() {
		Componente a = colocar("And", 100, 100);
		colocar("And", 300, 100);
		// Pressing on a's centre selects it, and the drop at (203, 152) snaps to (200, 150).
		arrastrar(new Point(100, 100), new Point(203, 152));
		assertTrue(a.isSeleccionado());
		assertEquals(new Point(200, 150), a.getCentro());
		// Encima de otro componente, el movimiento se anula.
		arrastrar(new Point(200, 150), new Point(310, 110));
		assertEquals(new Point(200, 150), a.getCentro());
		app.getUndoManager().undo();
		assertEquals(new Point(100, 100), a.getCentro());
	}

	@Test
	public void moverGrupoSeleccionadoConRectangulo() {
		Componente[] ab = dosAndUnidos(100, 200);
		// The rectangle from (40, 40) to (160, 260) encloses both Ands, at (100, 100) and (100,
		// 200), and the cable between them.
		arrastrar(new Point(40, 40), new Point(160, 260));
		assertTrue(ab[0].isSeleccionado() && ab[1].isSeleccionado() && c.getConexiones().get(0).isSeleccionado());
		// Dragging the selected group 200 px right moves both Ands by (200, 0), and the cable
		// origin follows a's output pin.
		arrastrar(new Point(100, 150), new Point(300, 150));
		assertEquals(new Point(300, 100), ab[0].getCentro());
		assertEquals(new Point(300, 200), ab[1].getCentro());
		assertEquals(ab[0].getPatillaSalida(0), c.getConexiones().get(0).getCoordenadaOrigen());
		app.getUndoManager().undo();
		assertEquals(new Point(100, 200), ab[1].getCentro());
	}

	/** Al deshacer y rehacer el movimiento de un grupo, sus cables hacia fuera se recolocan. */
	@Test
	public void moverGrupoRecolocaLosCablesDeFuera() {
		Componente[] ab = dosAndUnidos(300, 200);
		Cable cable = c.getConexiones().get(0);
		// The rectangle encloses only a, so the cable to b at (300, 200) leaves the group. After
		// undo and after redo, its path must still start within 5 px of its origin.
		arrastrar(new Point(50, 50), new Point(150, 150));
		arrastrar(new Point(100, 100), new Point(100, 400));
		assertEquals(new Point(100, 400), ab[0].getCentro());
		app.getUndoManager().undo();
		assertTrue(cable.getCoordenadaOrigen().distance(cable.getCamino().get(0)) <= 5);
		app.getUndoManager().redo();
		assertTrue(cable.getCoordenadaOrigen().distance(cable.getCamino().get(0)) <= 5);
	}

	@Test
	public void girarYBorrar() {
		Componente[] ab = dosAndUnidos(250, 100);
		// A drag of zero length is a click that selects a before it is rotated by 90 degrees.
		arrastrar(new Point(100, 100), new Point(100, 100));
		new AccionGirarComponente(c, app).actionPerformed(null);
		assertEquals(90, ab[0].getGrados());
		app.getUndoManager().undo();
		assertEquals(0, ab[0].getGrados());
		// Deleting the selected a also removes its cable; undo must reconnect b's input as well as
		// restore the cable.
		new AccionBorrarComponente(c, app).actionPerformed(new ActionEvent(this, 0, ""));
		assertEquals(Arrays.asList(ab[1]), c.getComponentes());
		assertEquals(0, c.getNumeroConexiones());
		app.getUndoManager().undo();
		assertEquals(1, c.getNumeroConexiones());
		assertTrue(ab[1].estaEntradaConectada(ab[1].getPatillaEntrada(0)));
	}

	@Test
	public void puntoSobreCableLoParte() {
		dosAndUnidos(300, 250);
		Cable cable = c.getConexiones().get(0);
		// Picks an even-indexed vertex about a quarter of the way along the path, for example
		// index 2 for 6 points or 4 for 8. The point snaps onto it and splits the cable in two.
		Point vertice = cable.getCamino().get(2 * (cable.getCamino().size() / 4));
		Componente punto = colocar("Punto", vertice.x, vertice.y);
		assertEquals(vertice, punto.getCentro());
		assertEquals(3, c.getNumeroElementos());
		assertEquals(2, c.getNumeroConexiones());
		assertFalse(c.getConexiones().contains(cable));
		app.getUndoManager().undo();
		assertEquals(Arrays.asList(cable), c.getConexiones());
	}

	/** En una esquina del cable, el punto toma el cable por el lado de donde viene y lo deja por el lado adonde va. */
	@Test
	public void puntoEnLaEsquinaDeUnCable() {
		Componente a = colocar("And", 100, 400), b = colocar("And", 300, 550);
		arrastrar(b.getPatillaEntrada(0), a.getPatillaSalida(0));
		// The cable turns at (270, 400); a click at (269, 401) snaps there. The piece from a ends
		// at the point's pin 0, and the other piece leaves from pin 3.
		Point esquina = new Point(270, 400);
		assertTrue(c.getConexiones().get(0).getCamino().contains(esquina));
		Componente punto = colocar("Punto", 269, 401);
		assertEquals(esquina, punto.getCentro());
		assertEquals(2, c.getNumeroConexiones());
		for (Cable cable : c.getConexiones())
			if (cable.getComponenteOrigen() == a)
				assertEquals(punto.getPatillaSalida(0), cable.getCoordenadaDestino());
			else
				assertEquals(punto.getPatillaSalida(3), cable.getCoordenadaOrigen());
	}

	@Test
	public void etiquetarPunto() {
		c.colocarComponente("PuntoEtiqueta", new Point(100, 100), "A");
		PuntoInterconexion p = (PuntoInterconexion) c.getComponentes().get(0);
		assertEquals("A", p.getEtiqueta());
		app.getUndoManager().undo();
		assertNull(p.getEtiqueta());
	}

	@Test
	public void copiarYPegar() {
		dosAndUnidos(250, 100);
		arrastrar(new Point(40, 40), new Point(300, 160));
		c.copiar();
		c.pegar(new Point(400, 300));
		assertEquals(4, c.getNumeroElementos());
		assertEquals(2, c.getNumeroConexiones());
		assertEquals(new Point(550, 300), c.getComponentes().get(3).getCentro());
		assertTrue(c.getConexiones().get(1).isSeleccionado());
		app.getUndoManager().undo();
		assertEquals(2, c.getNumeroElementos());
		assertEquals(1, c.getNumeroConexiones());
	}

	/** Un componente definido alto sitúa un punto, con su cable, junto a cada patilla libre. */
	@Test
	public void componenteDefinidoSituaSusPuntos() {
		ArrayList<Distancia> entradas = new ArrayList<Distancia>();
		Hashtable<String, Integer> mapeo = new Hashtable<String, Integer>();
		// Five inputs spaced 20 px apart, from y = -40 to y = 40, each mapped to a label. Placing
		// the component adds one point per free pin, giving 6 elements and 5 cables.
		for (int i = 0; i < 5; i++) {
			entradas.add(new Distancia(-20, -40 + 20 * i));
			mapeo.put("e" + i, i);
		}
		app.añadirComponenteNoExistenteProyectoActual(new ComponenteDefinido(new Point(0, 0), 20, 100, "caja", entradas,
				new ArrayList<Distancia>(), mapeo, new Hashtable<String, Integer>(), true, c), true);
		colocar("ComponenteDefinido", 300, 300);
		assertEquals(6, c.getNumeroElementos());
		assertEquals(5, c.getNumeroConexiones());
		for (Cable cable : c.getConexiones())
			assertTrue(c.getComponentes().contains(cable.getComponenteOrigen()));
	}

	@Test
	public void crearComponenteDefinido() throws Exception {
		File dir = carpeta.getRoot();
		app.getProyecto().setPath(dir);
		app.getProyecto().setNombre("proyecto");
		c.colocarComponente("PuntoEtiqueta", new Point(100, 100), "A");
		Hashtable<String, Integer> mapeo = new Hashtable<String, Integer>();
		mapeo.put("A", 0);
		// Defining "caja" writes caja.cir into the project folder and returns the canvas to the
		// empty main circuit, named after the project.
		c.añadirComponenteDefinido("caja", 40, 40, new ArrayList<Distancia>(Arrays.asList(new Distancia(-30, 0))),
				new ArrayList<Distancia>(), mapeo, new Hashtable<String, Integer>());
		assertTrue(new File(dir, "caja.cir").exists());
		assertTrue(c.esPrincipal());
		assertEquals("proyecto", c.getNombre());
		assertEquals(0, c.getNumeroElementos());
	}
}
