package secd;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JPanel;

import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.componentes.ValorLogico;
import secd.utilidades.Distancia;

/**
 * Lienzo de dibujo del circuito: guarda sus componentes y cables, los pinta y traduce el ratón
 * en las acciones de edición.
 */
public class Circuito extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Sentido de las flechas que se dibujan en las patillas. */
	public enum Direccion {
		DireccionAbajo, DireccionArriba, DireccionDerecha, DireccionIzquierda
	}

	private AplicacionInterface aplicacion;
	private ArrayList<Componente> componentes = new ArrayList<Componente>();
	public ArrayList<Cable> conexiones = new ArrayList<Cable>();
	boolean mostrarRejilla = false;
	boolean mostrarFlechas = false;
	private String nombre;

	public Circuito(AplicacionInterface aplicacion) {
		this.aplicacion = aplicacion;
	}

	// SKELETON: every member below is to be completed.

	public AplicacionInterface getAplicacion() { return aplicacion; }
	public ArrayList<Componente> getComponentes() { return componentes; }
	public ArrayList<Cable> getConexiones() { return conexiones; }

	public void añadirComponente(Componente c) { }
	public void añadirComponentes(ArrayList<Componente> lista) { }
	public void insertarComponente(int posicion, Componente c) { }
	public void borrarComponente(int posicion) { }
	public void borrarComponentes(ArrayList<Componente> lista) { }
	public int getNumeroElementos() { return 0; }

	public void añadirConexion(Cable c) { }
	public void insertarConexion(int posicion, Cable c) { }
	public void borrarConexion(Cable c) { }
	public void borrarConexion(int posicion) { }
	public void borrarConexiones(ArrayList<Cable> lista) { }
	public int getNumeroConexiones() { return 0; }

	public boolean caeFuera(Componente c) { return false; }
	public boolean caeFuera(Point p) { return false; }
	public boolean hayColisionComponentes(Componente c) { return false; }
	public boolean hayComponenteEn(Point p) { return false; }
	public Point redondearPunto(Point p) { return p; }

	public Cable crearNuevoCable(Componente origen, Componente destino, Point puntoOrigen, Point puntoDestino) { return null; }

	public void deseleccionarTodosLosComponentes(Componente excepto, Cable exceptoCable) { }
	public void setAcaboDePegar(boolean acaboDePegar) { }
	public void setRectanguloSeleccionAnterior(Rectangle r) { }

	public void mostrarRejilla(boolean mostrar) { mostrarRejilla = mostrar; }
	public void mostrarFlechas(boolean mostrar) { mostrarFlechas = mostrar; }
	public boolean getMostrarFlechas() { return mostrarFlechas; }
	public void dibujarFlecha(Graphics g, Point p, Direccion direccion, int desplazamiento) { }
	public int getEscala() { return 1; }

	public Color obtenerColor(ValorLogico valor) { return Color.BLACK; }
	public void setColor(ValorLogico valor, Color color) { }

	public ArrayList<PuntoInterconexion> getEntradas() { return new ArrayList<PuntoInterconexion>(); }
	public void simular(Hashtable<String, String> entradas) { }

	public ComponenteDefinido getInterfaz() { return null; }
	public void setInterfaz(ComponenteDefinido interfaz) { }
	public void limpiar() { }

	public boolean esPrincipal() { return true; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public String getNombreConExtension() { return nombre; }
	public ComponenteDefinido crearComponenteDefinido(String nombre) { return null; }
	public boolean seUsaComponente(String nombre) { return false; }
	public void añadirComponenteDefinido(String nombre, int anchoDibujo, int altoDibujo,
			ArrayList<Distancia> posicionesEntradas, ArrayList<Distancia> posicionesSalidas,
			Hashtable<String, Integer> mapeoEntradas, Hashtable<String, Integer> mapeoSalidas) { }
}
