package secd.componentes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;

import secd.Circuito;
import secd.Idioma;

/**
 * Clase base de todos los elementos del circuito: posición, patillas, cables conectados a cada
 * patilla y estado de selección y simulación.
 */
public abstract class Componente {

	/** Nivel de depuración activo y nivel a partir del cual se muestra la información avanzada. */
	protected static int nivelDepuracion = 0;
	protected static final int nivelDepuracionAvanzado = 2;

	protected static final Stroke normalStroke = new BasicStroke(1);
	protected static final Stroke wideStroke = new BasicStroke(2);
	protected static final Stroke ultraWideStroke = new BasicStroke(4);

	protected Point centro = new Point(0, 0);
	protected int lado;
	protected int grados = 0;
	protected int orientacionEntrada = 0;

	protected ArrayList<Point> entradas = new ArrayList<Point>();
	protected ArrayList<Point> salidas = new ArrayList<Point>();

	/** Cable de cada patilla, por su índice; una patilla libre no tiene entrada (get da null). */
	protected HashMap<Integer, Cable> conexionesEntrantes = new HashMap<Integer, Cable>();
	protected HashMap<Integer, Cable> conexionesSalientes = new HashMap<Integer, Cable>();

	protected boolean simulacionCompletada = false;
	protected boolean tieneRatonEncima = false;

	private boolean seleccionado = false;
	private boolean moviendose = false;
	private boolean ejecutandose = false;

	public abstract Componente getCopiaComponente();

	public abstract String getName();

	public abstract void posicionarPatillas(Point centroComponente);

	/** Calcula el valor de las salidas pidiendo antes el de las entradas. */
	public void ejecutarLogicaInterna() throws Exception {
	}

	/** Propaga hacia delante un cambio en el valor de las entradas. */
	public void valorEntradasCambiado() throws Exception {
	}

	/** Ejecuta los componentes que alimentan las entradas, sin atender mientras tanto avisos. */
	protected void ejecutarComponentesAnteriores() throws Exception {
		// De vuelta por un lazo de realimentación: se usan los valores que ya tienen los cables.
		if (isEjecutandose())
			return;
		setEjecutandose(true);
		for (Cable cable : conexionesEntrantes.values())
			cable.getComponenteOrigen().ejecutarLogicaInterna();
		setEjecutandose(false);
	}

	/** Valor de la entrada i; una entrada libre o en alta impedancia se lee como U. */
	protected ValorLogico valorEntrada(int i) {
		Cable cable = conexionesEntrantes.get(i);
		if (cable == null || cable.getValor() == ValorLogico.Z)
			return ValorLogico.U;
		return cable.getValor();
	}

	/** Escribe el valor en el cable de la salida 0 y, si cambia y se pide, avisa a su destino. */
	protected void escribirSalida(ValorLogico valor, boolean propagar) throws Exception {
		Cable cable = conexionesSalientes.get(0);
		if (cable == null)
			return;
		ValorLogico valorAnterior = cable.getValor();
		cable.setValor(valor);
		if (propagar && valorAnterior != valor)
			cable.getComponenteDestino().valorEntradasCambiado();
	}

	/** Las partes que usan el circuito lo reciben al copiarse desde el cursor. */
	public void setCircuito(Circuito circuito) {
	}

	public void paint(Graphics g) {
		((Graphics2D) g).setStroke(normalStroke);
		g.setColor(seleccionado ? Color.RED : Color.BLACK);
	}

	/** Punto a (dx, dy) del centro, medido sin girar, una vez girado el componente (sentido horario). */
	protected Point puntoGirado(int dx, int dy) {
		if (grados == 90)
			return new Point(centro.x - dy, centro.y + dx);
		if (grados == 180)
			return new Point(centro.x - dx, centro.y - dy);
		if (grados == 270)
			return new Point(centro.x + dy, centro.y - dx);
		return new Point(centro.x + dx, centro.y + dy);
	}

	/** Dibuja una línea dada en coordenadas relativas al centro sin girar. */
	protected void linea(Graphics g, int dx1, int dy1, int dx2, int dy2) {
		Point a = puntoGirado(dx1, dy1);
		Point b = puntoGirado(dx2, dy2);
		g.drawLine(a.x, a.y, b.x, b.y);
	}

	/** Dibuja el arco de la elipse de centro (dx, dy) y tamaño ancho x alto, girado como el componente. */
	protected void arco(Graphics g, int dx, int dy, int ancho, int alto, int inicio, int extension) {
		Point c = puntoGirado(dx, dy);
		if (grados == 90 || grados == 270) {
			int t = ancho;
			ancho = alto;
			alto = t;
		}
		g.drawArc(c.x - ancho / 2, c.y - alto / 2, ancho, alto, inicio - grados, extension);
	}

	public void dibujarSeleccionable(Graphics g) {
		Color anterior = g.getColor();
		g.setColor(new Color(255, 255, 175));
		Rectangle r = getRectangulo(0);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(anterior);
	}

	private Rectangle getRectangulo(int margen) {
		int mitad = getLado() / 2;
		return new Rectangle(centro.x - mitad - margen, centro.y - mitad - margen,
				2 * (mitad + margen), 2 * (mitad + margen));
	}

	public boolean contains(Point p) {
		return getRectangulo(0).contains(p);
	}

	/** Un cable no puede pasar por el interior del componente; el borde, con sus patillas, sí. */
	public boolean impidePasoCable(Point p) {
		int mitad = getLado() / 2;
		return Math.abs(p.x - centro.x) < mitad && Math.abs(p.y - centro.y) < mitad;
	}

	public boolean impidePasoCableComponenteDestino(Point p) {
		return impidePasoCable(p);
	}

	/** Indica si algún tramo del camino del cable cruza el componente. */
	public boolean impidePasoCable(Cable cable) {
		ArrayList<Point> camino = cable.getCamino();
		if (camino == null)
			return false;
		Point anterior = cable.getCoordenadaOrigen();
		for (Point p : camino) {
			int pasos = Math.max(Math.abs(p.x - anterior.x), Math.abs(p.y - anterior.y));
			for (int i = 0; i <= pasos; i++) {
				Point q = new Point(anterior.x + (p.x - anterior.x) * i / Math.max(pasos, 1),
						anterior.y + (p.y - anterior.y) * i / Math.max(pasos, 1));
				if (impidePasoCable(q))
					return true;
			}
			anterior = p;
		}
		return false;
	}

	/** Indica si el punto queda por encima del centro del componente. */
	public boolean encimaCentro(Point p) {
		return p.y < centro.y;
	}

	public boolean puedeGirar() {
		return true;
	}

	public int getLado() {
		return lado;
	}

	public void setLado(int lado) {
		this.lado = lado;
	}

	public Point getCentro() {
		return centro;
	}

	public void setCentro(Point centro) {
		this.centro = new Point(centro);
	}

	public int getGrados() {
		return grados;
	}

	public void setGrados(int grados) {
		this.grados = grados;
	}

	public int getOrientacionEntrada() {
		return orientacionEntrada;
	}

	/** 0 entra por la izquierda, 90 por arriba, 180 por la derecha y 270 por abajo. */
	public void setOrientacionEntrada(Point puntoEntrada) {
		int dx = puntoEntrada.x - centro.x;
		int dy = puntoEntrada.y - centro.y;
		if (Math.abs(dx) >= Math.abs(dy))
			orientacionEntrada = (dx < 0) ? 0 : 180;
		else
			orientacionEntrada = (dy < 0) ? 90 : 270;
	}

	public boolean isSeleccionado() {
		return seleccionado;
	}

	public void setSeleccionado(boolean seleccionado) {
		this.seleccionado = seleccionado;
	}

	public boolean isMoviendose() {
		return moviendose;
	}

	public void setMoviendose(boolean moviendose) {
		this.moviendose = moviendose;
	}

	public boolean isEjecutandose() {
		return ejecutandose;
	}

	public void setEjecutandose(boolean ejecutandose) {
		this.ejecutandose = ejecutandose;
	}

	public void setSimulacionCompletada(boolean simulacionCompletada) {
		this.simulacionCompletada = simulacionCompletada;
	}

	public void setTieneRatonEncima(boolean tieneRatonEncima) {
		this.tieneRatonEncima = tieneRatonEncima;
	}

	public void girarComponente() {
		if (puedeGirar())
			grados = (grados + 90) % 360;
	}

	public void girarComponenteSentidoInverso() {
		if (puedeGirar())
			grados = (grados + 270) % 360;
	}

	public Point getPatillaEntrada(int i) {
		return entradas.get(i);
	}

	public Point getPatillaSalida(int i) {
		return salidas.get(i);
	}

	public int getNumeroEntradas() {
		return entradas.size();
	}

	public int getNumeroSalidas() {
		return salidas.size();
	}

	/** Un punto pertenece a una patilla si está a 2 píxeles o menos de ella en cada eje. */
	public boolean pertenecePuntoPatilla(Point punto, Point patilla) {
		return Math.abs(punto.x - patilla.x) <= 2 && Math.abs(punto.y - patilla.y) <= 2;
	}

	private int indicePatilla(ArrayList<Point> patillas, Point p) {
		for (int i = 0; i < patillas.size(); i++)
			if (pertenecePuntoPatilla(p, patillas.get(i)))
				return i;
		return -1;
	}

	public boolean estaEntradaConectada(Point p) {
		int i = indicePatilla(entradas, p);
		return i >= 0 && conexionesEntrantes.get(i) != null;
	}

	public boolean estaSalidaConectada(Point p) {
		int i = indicePatilla(salidas, p);
		return i >= 0 && conexionesSalientes.get(i) != null;
	}

	public TipoConexion getTipoConexion(Point p) throws Exception {
		if (indicePatilla(entradas, p) >= 0)
			return TipoConexion.ENTRADA_BIESTADO;
		if (indicePatilla(salidas, p) >= 0)
			return TipoConexion.SALIDA_BIESTADO;
		return TipoConexion.INDEFINIDO;
	}

	private static boolean esSalida(TipoConexion t) {
		return t == TipoConexion.SALIDA_BIESTADO || t == TipoConexion.SALIDA_TRIESTADO;
	}

	/**
	 * Engancha un extremo del cable a la patilla que hay en p. Una entrada admite un solo cable y
	 * no se une a otra entrada; dos salidas solo se unen si ambas son triestado.
	 */
	public void conectarExtremoCable(Cable cable, Point p, TipoConexion tipoOtroExtremo) throws Exception {
		int i = indicePatilla(entradas, p);
		if (i >= 0) {
			if (conexionesEntrantes.get(i) != null)
				throw new Exception(Idioma.getString("EntradaOcupada"));
			if (tipoOtroExtremo == TipoConexion.ENTRADA_BIESTADO)
				throw new Exception(Idioma.getString("ConexionEntradas"));
			conexionesEntrantes.put(i, cable);
			return;
		}
		i = indicePatilla(salidas, p);
		if (i < 0)
			throw new Exception(Idioma.getString("PatillaNoEncontrada"));
		if (conexionesSalientes.get(i) != null)
			throw new Exception(Idioma.getString("SalidaOcupada"));
		TipoConexion tipoPropio = getTipoConexion(p);
		if (esSalida(tipoPropio) && esSalida(tipoOtroExtremo)
				&& !(tipoPropio == TipoConexion.SALIDA_TRIESTADO && tipoOtroExtremo == TipoConexion.SALIDA_TRIESTADO))
			throw new Exception(Idioma.getString("ConexionSalidas"));
		conexionesSalientes.put(i, cable);
	}

	public void desconectarExtremoCable(Point p) {
		int i = indicePatilla(entradas, p);
		if (i >= 0 && conexionesEntrantes.get(i) != null) {
			conexionesEntrantes.remove(i);
			return;
		}
		i = indicePatilla(salidas, p);
		if (i >= 0)
			conexionesSalientes.remove(i);
	}

	/** Todos los cables conectados al componente, sin repetir. */
	public ArrayList<Cable> getConexionesComponente() {
		ArrayList<Cable> cables = new ArrayList<Cable>();
		for (Cable c : conexionesEntrantes.values())
			if (!cables.contains(c))
				cables.add(c);
		for (Cable c : conexionesSalientes.values())
			if (!cables.contains(c))
				cables.add(c);
		return cables;
	}

	/** Suelta los cables del componente de sus dos extremos y los marca como borrados. */
	public void borrarConexiones() {
		for (Cable cable : getConexionesComponente()) {
			try {
				cable.desconectarComponentes();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cable.setBorrado(true);
		}
	}

	/** Lleva el extremo de cada cable a la posición actual de su patilla. */
	public void actualizarPuntosConexiones() {
		for (Integer i : conexionesEntrantes.keySet())
			moverExtremo(conexionesEntrantes.get(i), entradas.get(i));
		for (Integer i : conexionesSalientes.keySet())
			moverExtremo(conexionesSalientes.get(i), salidas.get(i));
	}

	private void moverExtremo(Cable cable, Point patilla) {
		if (cable.getComponenteDestino() == this)
			cable.setDestino(new Point(patilla));
		else
			cable.setOrigen(new Point(patilla));
	}

	/**
	 * Recalcula el camino de los cables tras mover o girar el componente.
	 * @return true si algún cable no encontró camino.
	 */
	public boolean redibujarConexiones() {
		actualizarPuntosConexiones();
		boolean error = false;
		for (Cable cable : getConexionesComponente()) {
			cable.setCamino(null);
			if (cable.recalcularCamino(true))
				error = true;
		}
		return error;
	}
}
