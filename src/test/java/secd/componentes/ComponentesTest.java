package secd.componentes;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.ArrayList;

import org.junit.Test;

import secd.ComponentesCursor;
import secd.Idioma;

/** Reglas de las partes: tablas de verdad, triestado, biestable, conexiones y giro. */
public class ComponentesTest {

	private static final ValorLogico[] VALORES = { ValorLogico.CERO, ValorLogico.UNO, ValorLogico.U, ValorLogico.Z };

	/** Une dos patillas como lo hace el programa (sin calcular el camino). */
	private static Cable unir(Componente a, Point pa, Componente b, Point pb) throws Exception {
		Cable c = new Cable(null);
		c.setOrigen(pa);
		c.setDestino(pb);
		c.setComponenteOrigen(a);
		c.setComponenteDestino(b);
		c.conectarComponentes(a, pa, b, pb);
		return c;
	}

	private static PuntoInterconexion punto(int x, int y) {
		return new PuntoInterconexion(new Point(x, y), 10, null);
	}

	private static char letra(ValorLogico v) {
		return v == ValorLogico.CERO ? '0' : v == ValorLogico.UNO ? '1' : v.toString().charAt(0);
	}

	/** Salida de copias de la parte para cada combinación de 0, 1, U y Z en sus entradas. */
	private static String tabla(Componente prototipo) throws Exception {
		int n = prototipo.getNumeroEntradas();
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < (int) Math.pow(4, n); k++) {
			Componente c = prototipo.getCopiaComponente();
			for (int i = 0; i < n; i++) {
				PuntoInterconexion e = punto(20, 20 + 30 * i);
				unir(e, e.getPatillaSalida(2), c, c.getPatillaEntrada(i));
				e.setValor(VALORES[(k >> (2 * (n - 1 - i))) & 3]);
			}
			PuntoInterconexion s0 = punto(400, 20);
			Cable salida = unir(c, c.getPatillaSalida(0), s0, s0.getPatillaSalida(0));
			c.ejecutarLogicaInterna();
			s.append(letra(salida.getValor()));
		}
		return s.toString();
	}

	@Test
	public void tablasDeVerdadConUyZ() throws Exception {
		Point p = new Point(200, 200);
		// Filas: primera entrada 0, 1, U, Z; columnas: segunda entrada igual.
		assertEquals("00U001UUUUUU0UUU", tabla(new And(p, 60)));
		assertEquals("01UU10UUUUUUUUUU", tabla(new Xor(p, 60)));
		assertEquals("10UU", tabla(new Inversor(p, 40)));
		// Dato y habilitación: deshabilitado da Z, habilitación desconocida da U.
		assertEquals("Z0UUZ1UUZUUUZUUU", tabla(new BufferTriestado(p, 40)));
		assertEquals("0", tabla(new Cero(p, 40)));
		assertEquals("1", tabla(new Uno(p, 40, null)));
	}

	@Test
	public void dosBufferesTriestadoSobreUnPunto() throws Exception {
		BufferTriestado b1 = new BufferTriestado(new Point(100, 100), 40);
		BufferTriestado b2 = new BufferTriestado(new Point(100, 200), 40);
		PuntoInterconexion[] dato = new PuntoInterconexion[2], hab = new PuntoInterconexion[2];
		BufferTriestado[] b = { b1, b2 };
		for (int i = 0; i < 2; i++) {
			dato[i] = punto(40, 100 * i + 100);
			hab[i] = punto(100, 100 * i + 50);
			unir(dato[i], dato[i].getPatillaSalida(2), b[i], b[i].getPatillaEntrada(0));
			unir(hab[i], hab[i].getPatillaSalida(3), b[i], b[i].getPatillaEntrada(1));
		}
		PuntoInterconexion p = punto(200, 150);
		unir(b1, b1.getPatillaSalida(0), p, p.getPatillaSalida(1));
		unir(b2, b2.getPatillaSalida(0), p, p.getPatillaSalida(3));
		assertTrue(p.hayEntradaTriestado());
		assertEquals(TipoConexion.SALIDA_TRIESTADO, p.getTipoConexion(p.getPatillaSalida(2)));
		Inversor salida = new Inversor(new Point(300, 150), 40);
		Cable c = unir(p, p.getPatillaSalida(2), salida, salida.getPatillaEntrada(0));

		// Una salida biestado no se une a las triestado.
		And g = new And(new Point(200, 300), 60);
		try {
			unir(g, g.getPatillaSalida(0), p, p.getPatillaSalida(0));
			fail();
		} catch (Exception e) {
			assertEquals(Idioma.getString("ConexionSalidas"), e.getMessage());
		}

		// {dato1, hab1, dato2, hab2} -> valor del punto: ninguno habilitado Z, uno gana, choque U.
		ValorLogico CERO = ValorLogico.CERO, UNO = ValorLogico.UNO;
		ValorLogico[][] casos = { { UNO, CERO, CERO, CERO }, { UNO, CERO, CERO, UNO }, { UNO, UNO, CERO, CERO }, { UNO, UNO, CERO, UNO }, { UNO, UNO, UNO, UNO } };
		String esperado = "Z01U1";
		for (int k = 0; k < casos.length; k++) {
			for (int i = 0; i < 2; i++) {
				dato[i].setValor(casos[k][2 * i]);
				hab[i].setValor(casos[k][2 * i + 1]);
			}
			p.ejecutarLogicaInterna();
			assertEquals(esperado.charAt(k), letra(c.getValor()));
		}
	}

	@Test
	public void reglasDeConexion() throws Exception {
		And a = new And(new Point(100, 100), 60), b = new And(new Point(100, 200), 60);
		Or c = new Or(new Point(300, 150), 60);
		unir(a, a.getPatillaSalida(0), c, c.getPatillaEntrada(0));
		String[] claves = { "EntradaOcupada", "ConexionEntradas", "ConexionSalidas" };
		Point[][] extremos = { { b.getPatillaSalida(0), c.getPatillaEntrada(0) },
				{ b.getPatillaEntrada(0), c.getPatillaEntrada(1) },
				{ b.getPatillaSalida(0), c.getPatillaSalida(0) } };
		for (int i = 0; i < claves.length; i++) {
			try {
				unir(b, extremos[i][0], c, extremos[i][1]);
				fail(claves[i]);
			} catch (Exception e) {
				assertEquals(Idioma.getString(claves[i]), e.getMessage());
			}
			// El extremo ya enganchado se suelta al fallar el otro.
			assertTrue(b.getConexionesComponente().isEmpty());
		}
	}

	@Test
	public void biestableFlancoDeSubidaYEstadoGuardado() throws Exception {
		// Q -> Not -> D: en cada flanco de subida Q cambia; sin flanco se conserva.
		BiestableD ff = new BiestableD(new Point(200, 200), 60, null);
		Inversor not = new Inversor(new Point(200, 100), 40);
		Cable q = unir(ff, ff.getPatillaSalida(0), not, not.getPatillaEntrada(0));
		unir(not, not.getPatillaSalida(0), ff, ff.getPatillaEntrada(0));
		PuntoInterconexion reloj = punto(100, 210);
		unir(reloj, reloj.getPatillaSalida(2), ff, ff.getPatillaEntrada(1));
		String relojes = "0110101", esperado = "0111001";
		for (int k = 0; k < relojes.length(); k++) {
			reloj.setValor(relojes.charAt(k) == '1' ? ValorLogico.UNO : ValorLogico.CERO);
			ff.setSimulacionCompletada(false);
			ff.ejecutarLogicaInterna();
			ff.ejecutarLogicaInterna(); // Una segunda petición en el mismo paso no vuelve a cargar.
			ff.setSimulacionCompletada(false);
			ff.ejecutarLogicaInterna(); // El estado tomado en el flanco sale en la pasada siguiente.
			assertEquals("paso " + k, esperado.charAt(k), letra(q.getValor()));
		}
	}

	@Test
	public void nombresDeLaPaletaYGiroConDeshacer() throws Exception {
		String[] nombres = { "And", "Or", "Xor", "Nand", "Nor", "Not", "Buffer Triestado", "Bombilla", "Uno",
				"Cero", "Biestable", "Punto", "PuntoEtiqueta" };
		for (String nombre : nombres) {
			Point centro = new Point(100, 100);
			Componente c = ComponentesCursor.crearNuevoComponente(nombre, centro, null).getCopiaComponente();
			assertEquals(nombre, c.getName());
			ArrayList<Point> antes = new ArrayList<Point>(c.entradas);
			antes.addAll(c.salidas);
			c.girarComponente();
			c.posicionarPatillas(c.getCentro());
			ArrayList<Point> girados = new ArrayList<Point>(c.entradas);
			girados.addAll(c.salidas);
			// La copia de una parte girada tiene sus patillas donde ella.
			Componente copia = c.getCopiaComponente();
			ArrayList<Point> copiados = new ArrayList<Point>(copia.entradas);
			copiados.addAll(copia.salidas);
			assertEquals(nombre, girados, copiados);
			for (int i = 0; i < antes.size(); i++) {
				// Un cuarto de vuelta en sentido horario; los puntos no mueven sus patillas.
				Point p = antes.get(i);
				Point esperado = (c instanceof PuntoInterconexion) ? p
						: new Point(centro.x - (p.y - centro.y), centro.y + (p.x - centro.x));
				if (!(c instanceof Or || c instanceof Nand || c instanceof Nor) || i == antes.size() - 1)
					assertEquals(nombre, esperado, girados.get(i));
			}
			c.girarComponenteSentidoInverso();
			c.posicionarPatillas(c.getCentro());
			ArrayList<Point> despues = new ArrayList<Point>(c.entradas);
			despues.addAll(c.salidas);
			assertEquals(nombre, antes, despues);
			assertEquals(0, c.getGrados());
		}
	}

	@Test
	public void puntoEsEntradaOSalidaSegunSusCables() throws Exception {
		PuntoInterconexion sinEtiqueta = punto(50, 50), e = punto(50, 150), s = punto(300, 150);
		assertFalse(sinEtiqueta.esEntrada() || sinEtiqueta.esSalida());
		e.setEtiqueta("A");
		s.setEtiqueta("S");
		assertTrue(e.esEntrada() && s.esEntrada());
		Inversor not = new Inversor(new Point(150, 150), 40);
		unir(e, e.getPatillaSalida(2), not, not.getPatillaEntrada(0));
		unir(not, not.getPatillaSalida(0), s, s.getPatillaSalida(0));
		assertTrue(e.esEntrada() && !e.esSalida());
		assertTrue(s.esSalida() && !s.esEntrada());
		// La entrada lleva su valor por el inversor hasta la salida.
		e.setValor(ValorLogico.UNO);
		s.ejecutarLogicaInterna();
		assertEquals(ValorLogico.CERO, s.getValor());
	}
}
