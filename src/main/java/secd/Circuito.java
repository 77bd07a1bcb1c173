package secd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import secd.acciones.AccionEtiquetarEntrada;
import secd.acciones.AccionInsertarCable;
import secd.acciones.AccionInsertarComponente;
import secd.acciones.AccionInsertarPuntoSobreCable;
import secd.acciones.AccionMoverComponente;
import secd.acciones.AccionMoverGrupo;
import secd.acciones.AccionPegar;
import secd.acciones.AccionSeleccionarComponente;
import secd.componentes.BiestableD;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.componentes.TipoConexion;
import secd.componentes.ValorLogico;
import secd.io.GestorFicheros;
import secd.utilidades.Dialogo;
import secd.utilidades.Distancia;
import secd.utilidades.Portapapeles;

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

	/** Paso de la rejilla, en píxeles. */
	private static final int PASO_REJILLA = 10;
	/** Distancia máxima, en cada eje, entre el ratón y una patilla para tomarla. */
	private static final int TOLERANCIA_PATILLA = 3;

	private AplicacionInterface aplicacion;
	private ArrayList<Componente> componentes = new ArrayList<Componente>();
	public ArrayList<Cable> conexiones = new ArrayList<Cable>();
	boolean mostrarRejilla = false;
	boolean mostrarFlechas = false;
	private String nombre;
	/** Interfaz del circuito cuando es un componente; null en el circuito principal. */
	private ComponenteDefinido interfaz;
	private EnumMap<ValorLogico, Color> colores = new EnumMap<ValorLogico, Color>(ValorLogico.class);
	private Portapapeles portapapeles = new Portapapeles(this);

	// Estado del ratón
	private Point puntoRaton;
	private Point puntoPulsado;
	private boolean arrastrado;
	private Componente componenteBajoRaton;
	/** Componente y patilla donde empieza el cable que se está arrastrando. */
	private Componente componentePatilla;
	private Point patillaOrigen;
	/** Componente que se está moviendo, su centro inicial y su desfase respecto al ratón. */
	private Componente componenteMovido;
	private Point centroInicial;
	private Distancia desfase;
	/** Rectángulo elástico mientras se dibuja; después, el del grupo seleccionado. */
	private Rectangle rectanguloSeleccion;
	private boolean dibujandoRectangulo;
	private ArrayList<Componente> grupo;
	private ArrayList<Distancia> offsets;
	private Point origenGrupo;
	/** Si está activo, el próximo clic pega el portapapeles en ese punto. */
	private boolean modoPegar = false;

	public Circuito(AplicacionInterface aplicacion) {
		this.aplicacion = aplicacion;
		colores.put(ValorLogico.CERO, Color.BLUE);
		colores.put(ValorLogico.UNO, Color.RED);
		colores.put(ValorLogico.Z, new Color(0, 160, 0));
		colores.put(ValorLogico.U, Color.GRAY);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(2000, 1500));
		// Un circuito que no se muestra (el de un subcircuito) tiene también su tamaño.
		setSize(getPreferredSize());
		setFocusable(true);
		ManejadorRaton raton = new ManejadorRaton();
		addMouseListener(raton);
		addMouseMotionListener(raton);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					cancelar();
			}
		});
	}

	public AplicacionInterface getAplicacion() { return aplicacion; }
	public ArrayList<Componente> getComponentes() { return componentes; }
	public ArrayList<Cable> getConexiones() { return conexiones; }
	public Portapapeles getPortapapeles() { return portapapeles; }

	public void añadirComponente(Componente c) { componentes.add(c); }
	public void añadirComponentes(ArrayList<Componente> lista) { componentes.addAll(lista); }
	public void insertarComponente(int posicion, Componente c) { componentes.add(posicion, c); }
	public void borrarComponente(int posicion) { componentes.remove(posicion); }
	public void borrarComponentes(ArrayList<Componente> lista) { componentes.removeAll(lista); }
	public int getNumeroElementos() { return componentes.size(); }

	public void añadirConexion(Cable c) { conexiones.add(c); }
	public void insertarConexion(int posicion, Cable c) { conexiones.add(posicion, c); }
	public void borrarConexion(Cable c) { conexiones.remove(c); }
	public void borrarConexion(int posicion) { conexiones.remove(posicion); }
	public void borrarConexiones(ArrayList<Cable> lista) { conexiones.removeAll(lista); }
	public int getNumeroConexiones() { return conexiones.size(); }

	/** Rectángulo que ocupa el componente: el cuadrado de su lado o, si es definido, su ancho por su alto. */
	private Rectangle getRectangulo(Componente c) {
		int ancho = (c instanceof ComponenteDefinido) ? ((ComponenteDefinido) c).getAncho() : c.getLado();
		int alto = (c instanceof ComponenteDefinido) ? ((ComponenteDefinido) c).getAlto() : c.getLado();
		return new Rectangle(c.getCentro().x - ancho / 2, c.getCentro().y - alto / 2, ancho, alto);
	}

	/** El rectángulo del componente se sale del lienzo. */
	public boolean caeFuera(Componente c) {
		return !new Rectangle(0, 0, getWidth(), getHeight()).contains(getRectangulo(c));
	}

	public boolean caeFuera(Point p) {
		return p.x < 0 || p.y < 0 || p.x >= getWidth() || p.y >= getHeight();
	}

	/** El rectángulo de otro componente se solapa con el de éste (los bordes pueden tocarse). */
	public boolean hayColisionComponentes(Componente c) {
		Rectangle rectangulo = getRectangulo(c);
		for (Componente otro : componentes)
			if (otro != c && getRectangulo(otro).intersects(rectangulo))
				return true;
		return false;
	}

	public boolean hayComponenteEn(Point p) {
		return componenteEn(p) != null;
	}

	/** Lleva el punto al nudo más cercano de la rejilla. */
	public Point redondearPunto(Point p) {
		return new Point((int) Math.round(p.x / (double) PASO_REJILLA) * PASO_REJILLA,
				(int) Math.round(p.y / (double) PASO_REJILLA) * PASO_REJILLA);
	}

	/**
	 * Crea un cable entre dos patillas, lo conecta y calcula su camino. Si la conexión no se
	 * admite, avisa al usuario y devuelve null.
	 */
	public Cable crearNuevoCable(Componente origen, Componente destino, Point puntoOrigen, Point puntoDestino) {
		try {
			return conectarNuevoCable(origen, destino, puntoOrigen, puntoDestino);
		} catch (Exception e) {
			avisarErrorConexion(e);
			return null;
		}
	}

	/** Como crearNuevoCable, pero lanza la excepción cuando la conexión no se admite. */
	public Cable conectarNuevoCable(Componente origen, Componente destino, Point puntoOrigen, Point puntoDestino) throws Exception {
		Cable cable = new Cable(this);
		cable.setOrigen(puntoOrigen);
		cable.setDestino(puntoDestino);
		cable.setComponenteOrigen(origen);
		cable.setComponenteDestino(destino);
		cable.conectarComponentes(origen, puntoOrigen, destino, puntoDestino);
		cable.recalcularCamino(false);
		return cable;
	}

	private void avisarErrorConexion(Exception e) {
		JOptionPane.showMessageDialog(this, e.getMessage(), Idioma.getString("ErrorConectarComponentes"),
				JOptionPane.WARNING_MESSAGE);
	}

	/** Deselecciona todo salvo el componente y el cable indicados (null, null: todo). */
	public void deseleccionarTodosLosComponentes(Componente excepto, Cable exceptoCable) {
		for (Componente c : componentes)
			if (c != excepto)
				c.setSeleccionado(false);
		for (Cable c : conexiones)
			if (c != exceptoCable)
				c.setSeleccionado(false);
	}

	/** Lo recién pegado queda seleccionado dentro de un rectángulo que permite moverlo en grupo. */
	public void setAcaboDePegar(boolean acaboDePegar) {
		if (!acaboDePegar)
			return;
		rectanguloSeleccion = null;
		for (Componente c : componentes)
			if (c.isSeleccionado())
				rectanguloSeleccion = (rectanguloSeleccion == null) ? getRectangulo(c) : rectanguloSeleccion.union(getRectangulo(c));
	}

	public void setRectanguloSeleccionAnterior(Rectangle r) {
		rectanguloSeleccion = new Rectangle(r);
	}

	public void mostrarRejilla(boolean mostrar) { mostrarRejilla = mostrar; }
	public void mostrarFlechas(boolean mostrar) { mostrarFlechas = mostrar; }
	public boolean getMostrarFlechas() { return mostrarFlechas; }
	public int getEscala() { return 1; }

	/** Dibuja una flecha pequeña en p, apuntando en la dirección dada y desplazada desplazamiento píxeles. */
	public void dibujarFlecha(Graphics g, Point p, Direccion direccion, int desplazamiento) {
		int dx = 0, dy = 0;
		switch (direccion) {
		case DireccionAbajo: dy = 1; break;
		case DireccionArriba: dy = -1; break;
		case DireccionDerecha: dx = 1; break;
		case DireccionIzquierda: dx = -1; break;
		}
		int puntaX = p.x + dx * (desplazamiento + 4);
		int puntaY = p.y + dy * (desplazamiento + 4);
		int baseX = p.x + dx * (desplazamiento - 2);
		int baseY = p.y + dy * (desplazamiento - 2);
		g.fillPolygon(new int[] { puntaX, baseX + dy * 3, baseX - dy * 3 },
				new int[] { puntaY, baseY + dx * 3, baseY - dx * 3 }, 3);
	}

	public Color obtenerColor(ValorLogico valor) { return colores.get(valor); }
	public void setColor(ValorLogico valor, Color color) {
		// El selector de colores devuelve null si se cancela.
		if (color != null)
			colores.put(valor, color);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (mostrarRejilla) {
			g.setColor(new Color(225, 225, 225));
			for (int x = 0; x < getWidth(); x += PASO_REJILLA)
				g.drawLine(x, 0, x, getHeight());
			for (int y = 0; y < getHeight(); y += PASO_REJILLA)
				g.drawLine(0, y, getWidth(), y);
		}
		for (Componente c : componentes) {
			if (c == componenteBajoRaton)
				c.dibujarSeleccionable(g);
			c.paint(g);
		}
		for (Cable cable : conexiones)
			cable.paint(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.GRAY);
		if (rectanguloSeleccion != null && (dibujandoRectangulo || !getSeleccionados().isEmpty())) {
			Rectangle r = new Rectangle(rectanguloSeleccion);
			// Mientras se arrastra el grupo, el rectángulo lo acompaña.
			if (grupo != null && arrastrado)
				r.translate(puntoRaton.x - puntoPulsado.x, puntoRaton.y - puntoPulsado.y);
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0));
			g2.drawRect(r.x, r.y, r.width, r.height);
		}
		g2.setStroke(new BasicStroke(1));
		if (patillaOrigen != null && puntoRaton != null)
			g2.drawLine(patillaOrigen.x, patillaOrigen.y, puntoRaton.x, puntoRaton.y);
		// Fantasma del componente elegido en la paleta bajo el cursor.
		String actual = aplicacion.getComponenteActual();
		if (actual != null && !actual.equals("ComponenteDefinido") && puntoRaton != null) {
			Componente fantasma = ComponentesCursor.crearNuevoComponente(actual, redondearPunto(puntoRaton), aplicacion);
			fantasma.posicionarPatillas(fantasma.getCentro());
			fantasma.paint(g);
		}
	}

	// Ratón

	private Componente componenteEn(Point p) {
		for (int i = componentes.size() - 1; i >= 0; i--)
			if (componentes.get(i).contains(p))
				return componentes.get(i);
		return null;
	}

	private Cable cableEn(Point p) {
		for (Cable cable : conexiones)
			if (cable.contains(p))
				return cable;
		return null;
	}

	/** Patilla (entrada o salida) del componente cercana a p, o null. */
	private Point patillaEn(Componente c, Point p) {
		ArrayList<Point> patillas = new ArrayList<Point>();
		for (int i = 0; i < c.getNumeroEntradas(); i++)
			patillas.add(c.getPatillaEntrada(i));
		for (int i = 0; i < c.getNumeroSalidas(); i++)
			patillas.add(c.getPatillaSalida(i));
		for (Point patilla : patillas)
			if (Math.abs(p.x - patilla.x) <= TOLERANCIA_PATILLA && Math.abs(p.y - patilla.y) <= TOLERANCIA_PATILLA)
				return patilla;
		return null;
	}

	private Componente componenteConPatillaEn(Point p) {
		for (Componente c : componentes)
			if (patillaEn(c, p) != null)
				return c;
		return null;
	}

	/** Componentes seleccionados. */
	private ArrayList<Componente> getSeleccionados() {
		ArrayList<Componente> seleccionados = new ArrayList<Componente>();
		for (Componente c : componentes)
			if (c.isSeleccionado())
				seleccionados.add(c);
		return seleccionados;
	}

	/** Cables cuyos dos extremos están seleccionados. */
	private ArrayList<Cable> getCablesEntreSeleccionados() {
		ArrayList<Cable> cables = new ArrayList<Cable>();
		for (Cable cable : conexiones)
			if (cable.getComponenteOrigen().isSeleccionado() && cable.getComponenteDestino().isSeleccionado())
				cables.add(cable);
		return cables;
	}

	/** Selecciona solo el componente o cable que hay en p y actualiza los menús. */
	private void seleccionar(Point p) {
		rectanguloSeleccion = null;
		Componente c = componenteEn(p);
		Cable cable = (c == null) ? cableEn(p) : null;
		deseleccionarTodosLosComponentes(c, cable);
		if (c != null)
			c.setSeleccionado(true);
		if (cable != null)
			cable.setSeleccionado(true);
		new AccionSeleccionarComponente(this, p, null, aplicacion).actionPerformed(null);
	}

	/** Selecciona los componentes que caen dentro del rectángulo elástico y los cables entre ellos. */
	private void seleccionarRectangulo() {
		deseleccionarTodosLosComponentes(null, null);
		for (Componente c : componentes)
			if (rectanguloSeleccion.contains(getRectangulo(c)))
				c.setSeleccionado(true);
		for (Cable cable : getCablesEntreSeleccionados())
			cable.setSeleccionado(true);
		if (getSeleccionados().isEmpty()) {
			rectanguloSeleccion = null;
			aplicacion.desactivarOpcionesMenu();
		} else {
			aplicacion.activarOpcionesMenu();
		}
	}

	/**
	 * Coloca en p un componente nuevo del tipo de la paleta. Un "Punto" sobre un cable lo parte en
	 * dos; un punto con etiqueta recibe la etiqueta dada; un componente definido sitúa sus puntos.
	 */
	void colocarComponente(String nombreComponente, Point p, String etiqueta) {
		aplicacion.setSimulando(false);
		if (nombreComponente.equals("Punto")) {
			Cable cable = cableEn(p);
			if (cable != null && cable.getCamino().size() > 2) {
				ponerPuntoSobreCable(cable, p);
				return;
			}
		}
		Componente c = aplicacion.crearNuevoComponente(nombreComponente, redondearPunto(p));
		new AccionInsertarComponente(this, c, aplicacion).actionPerformed(null);
		if (!componentes.contains(c))
			return;
		if (etiqueta != null)
			new AccionEtiquetarEntrada((PuntoInterconexion) c, null, etiqueta, aplicacion, this).actionPerformed(null);
		if (c instanceof ComponenteDefinido)
			((ComponenteDefinido) c).situarPuntos();
	}

	/** Pone un punto en el vértice del camino del cable más cercano a p (ni el primero ni el último). */
	private void ponerPuntoSobreCable(Cable cable, Point p) {
		ArrayList<Point> camino = cable.getCamino();
		Point vertice = camino.get(1);
		for (int i = 2; i < camino.size() - 1; i++)
			if (camino.get(i).distance(p) < vertice.distance(p))
				vertice = camino.get(i);
		Componente punto = aplicacion.crearNuevoComponente("Punto", vertice);
		if (hayColisionComponentes(punto)) {
			JOptionPane.showMessageDialog(this, Idioma.getString("PosicionComponente"),
					Idioma.getString("ErrorInsertarComponente"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		new AccionInsertarPuntoSobreCable(this, punto, cable, aplicacion).actionPerformed(null);
	}

	/** Une la patilla de origen del arrastre con la patilla que hay en p, de la salida a la entrada. */
	private void terminarCable(Point p) {
		Componente destino = componenteConPatillaEn(p);
		if (destino == null || destino == componentePatilla)
			return;
		Componente origen = componentePatilla;
		Point puntoOrigen = new Point(patillaOrigen);
		Point puntoDestino = new Point(patillaEn(destino, p));
		try {
			// El cable se da la vuelta si el arrastre empieza en una entrada, o en un extremo
			// indefinido y acaba en una salida.
			TipoConexion tipoOrigen = origen.getTipoConexion(puntoOrigen);
			TipoConexion tipoDestino = destino.getTipoConexion(puntoDestino);
			if (tipoOrigen == TipoConexion.ENTRADA_BIESTADO && tipoDestino != TipoConexion.ENTRADA_BIESTADO
					|| tipoOrigen == TipoConexion.INDEFINIDO
							&& (tipoDestino == TipoConexion.SALIDA_BIESTADO || tipoDestino == TipoConexion.SALIDA_TRIESTADO)) {
				Componente c = origen;
				origen = destino;
				destino = c;
				Point q = puntoOrigen;
				puntoOrigen = puntoDestino;
				puntoDestino = q;
			}
			Cable cable = conectarNuevoCable(origen, destino, puntoOrigen, puntoDestino);
			new AccionInsertarCable(this, cable, aplicacion).actionPerformed(null);
		} catch (Exception e) {
			avisarErrorConexion(e);
		}
	}

	/** Pide la etiqueta de un punto; null si se cancela o se deja en blanco. */
	private String pedirEtiqueta(String actual) {
		Object etiqueta = JOptionPane.showInputDialog(this, Idioma.getString("IntroduzcaEtiqueta"),
				Idioma.getString("EtiquetarPunto"), JOptionPane.QUESTION_MESSAGE, null, null, actual);
		if (etiqueta == null || etiqueta.toString().trim().isEmpty())
			return null;
		return etiqueta.toString().trim();
	}

	/** Doble clic: etiqueta un punto o abre un componente definido. */
	private void dobleClic(Point p) {
		Componente c = componenteEn(p);
		if (c instanceof PuntoInterconexion) {
			PuntoInterconexion punto = (PuntoInterconexion) c;
			String etiqueta = pedirEtiqueta(punto.getEtiqueta());
			if (etiqueta != null) {
				aplicacion.setSimulando(false);
				new AccionEtiquetarEntrada(punto, punto.getEtiqueta(), etiqueta, aplicacion, this).actionPerformed(null);
			}
		} else if (c instanceof ComponenteDefinido) {
			ComponenteDefinido cd = (ComponenteDefinido) c;
			try {
				aplicacion.encolarNombreCircuitoSuperior(cd);
				((Aplicacion) aplicacion).abrirComponente(cd.getNombreEspecifico(), false);
				aplicacion.permitirIrAtras(true);
			} catch (Exception e) {
				Dialogo.mostrarMensajeError((Aplicacion) aplicacion, e.getMessage(), Idioma.getString("ErrorAbrirComponente"));
			}
		}
	}

	/** Anula la elección de la paleta, el pegado pendiente y el cable a medio trazar. */
	private void cancelar() {
		aplicacion.setComponenteActual(null);
		modoPegar = false;
		patillaOrigen = null;
		repaint();
	}

	private class ManejadorRaton extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			requestFocusInWindow();
			Point p = e.getPoint();
			puntoPulsado = p;
			puntoRaton = p;
			arrastrado = false;
			if (SwingUtilities.isRightMouseButton(e)) {
				cancelar();
				return;
			}
			if (aplicacion.getComponenteActual() != null || modoPegar)
				return;
			componentePatilla = componenteConPatillaEn(p);
			if (componentePatilla != null) {
				patillaOrigen = patillaEn(componentePatilla, p);
				return;
			}
			if (rectanguloSeleccion != null && rectanguloSeleccion.contains(p) && !getSeleccionados().isEmpty()) {
				// Se mueve el grupo seleccionado; los desfases se toman desde el punto de rejilla.
				grupo = getSeleccionados();
				origenGrupo = redondearPunto(p);
				offsets = new ArrayList<Distancia>();
				for (Componente c : grupo)
					offsets.add(new Distancia(c.getCentro().x - origenGrupo.x, c.getCentro().y - origenGrupo.y));
				return;
			}
			seleccionar(p);
			componenteMovido = componenteEn(p);
			if (componenteMovido != null) {
				centroInicial = new Point(componenteMovido.getCentro());
				desfase = new Distancia(centroInicial.x - p.x, centroInicial.y - p.y);
			} else if (cableEn(p) == null) {
				dibujandoRectangulo = true;
				rectanguloSeleccion = new Rectangle(p);
			}
			repaint();
		}

		public void mouseDragged(MouseEvent e) {
			Point p = e.getPoint();
			puntoRaton = p;
			if (puntoPulsado == null || SwingUtilities.isRightMouseButton(e))
				return;
			arrastrado = arrastrado || p.distance(puntoPulsado) > 2;
			if (componenteMovido != null && arrastrado) {
				componenteMovido.setMoviendose(true);
				componenteMovido.setCentro(new Point(p.x + desfase.x, p.y + desfase.y));
				componenteMovido.posicionarPatillas(componenteMovido.getCentro());
			} else if (grupo != null && arrastrado) {
				for (int i = 0; i < grupo.size(); i++) {
					grupo.get(i).setCentro(new Point(p.x + offsets.get(i).x, p.y + offsets.get(i).y));
					grupo.get(i).posicionarPatillas(grupo.get(i).getCentro());
				}
			} else if (dibujandoRectangulo) {
				rectanguloSeleccion = new Rectangle(puntoPulsado);
				rectanguloSeleccion.add(p);
			}
			repaint();
		}

		public void mouseReleased(MouseEvent e) {
			Point p = e.getPoint();
			if (puntoPulsado == null || SwingUtilities.isRightMouseButton(e))
				return;
			String actual = aplicacion.getComponenteActual();
			if (modoPegar) {
				modoPegar = false;
				pegar(p);
			} else if (actual != null) {
				if (e.getClickCount() < 2) {
					String etiqueta = actual.equals("PuntoEtiqueta") ? pedirEtiqueta(null) : null;
					if (etiqueta != null || !actual.equals("PuntoEtiqueta"))
						colocarComponente(actual, p, etiqueta);
				}
			} else if (patillaOrigen != null) {
				terminarCable(p);
			} else if (componenteMovido != null) {
				if (arrastrado) {
					aplicacion.setSimulando(false);
					new AccionMoverComponente(Circuito.this, aplicacion, centroInicial, componenteMovido).actionPerformed(null);
				}
			} else if (grupo != null) {
				if (arrastrado) {
					aplicacion.setSimulando(false);
					new AccionMoverGrupo(Circuito.this, aplicacion, grupo, getCablesEntreSeleccionados(), origenGrupo,
							redondearPunto(p), offsets, rectanguloSeleccion).actionPerformed(null);
				} else {
					seleccionar(p);
				}
			} else if (dibujandoRectangulo) {
				seleccionarRectangulo();
			}
			puntoPulsado = null;
			patillaOrigen = null;
			componentePatilla = null;
			componenteMovido = null;
			grupo = null;
			dibujandoRectangulo = false;
			repaint();
		}

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 && aplicacion.getComponenteActual() == null && !SwingUtilities.isRightMouseButton(e))
				dobleClic(e.getPoint());
		}

		public void mouseMoved(MouseEvent e) {
			puntoRaton = e.getPoint();
			componenteBajoRaton = componenteEn(puntoRaton);
			for (Componente c : componentes)
				c.setTieneRatonEncima(c == componenteBajoRaton);
			for (Cable cable : conexiones)
				cable.setTieneRatonEncima(cable.contains(puntoRaton));
			repaint();
		}
	}

	// Portapapeles

	/** Copia al portapapeles los componentes seleccionados y los cables seleccionados entre ellos. */
	public void copiar() {
		ArrayList<Cable> cables = new ArrayList<Cable>();
		for (Cable cable : getCablesEntreSeleccionados())
			if (cable.isSeleccionado())
				cables.add(cable);
		portapapeles.copiar(getSeleccionados(), cables);
	}

	/** Pega el portapapeles en el punto dado. */
	public void pegar(Point p) {
		new AccionPegar(this, aplicacion, portapapeles, p).actionPerformed(null);
	}

	/** Hace que el próximo clic en el lienzo pegue allí el portapapeles. */
	public void setModoPegar(boolean modoPegar) {
		this.modoPegar = modoPegar;
	}

	// Simulación

	/** Puntos con etiqueta que alimentan el circuito, uno por etiqueta. */
	public ArrayList<PuntoInterconexion> getEntradas() {
		ArrayList<PuntoInterconexion> entradas = new ArrayList<PuntoInterconexion>();
		ArrayList<String> etiquetas = new ArrayList<String>();
		for (Componente c : componentes)
			if (c instanceof PuntoInterconexion && ((PuntoInterconexion) c).esEntrada()
					&& !etiquetas.contains(((PuntoInterconexion) c).getEtiqueta())) {
				etiquetas.add(((PuntoInterconexion) c).getEtiqueta());
				entradas.add((PuntoInterconexion) c);
			}
		return entradas;
	}

	/**
	 * Da a cada entrada su valor de la fila ("1" es UNO, lo demás CERO) y calcula todo el circuito
	 * por pasadas: primero los biestables, que sacan su estado anterior, y después el resto. Se
	 * repite mientras algún biestable haya tomado un estado nuevo, que sale en la pasada siguiente.
	 */
	public void simular(Hashtable<String, String> entradas) {
		try {
			for (Componente c : componentes)
				if (c instanceof PuntoInterconexion && ((PuntoInterconexion) c).esEntrada())
					((PuntoInterconexion) c).setValor("1".equals(entradas.get(((PuntoInterconexion) c).getEtiqueta())) ? ValorLogico.UNO : ValorLogico.CERO);
			do {
				for (Componente c : componentes)
					c.setSimulacionCompletada(false);
				for (Componente c : componentes)
					if (c instanceof BiestableD)
						c.ejecutarLogicaInterna();
				for (Componente c : componentes)
					if (!(c instanceof BiestableD))
						c.ejecutarLogicaInterna();
			} while (BiestableD.hayEstadoNuevo());
		} catch (Exception e) {
			Dialogo.mostrarMensajeError((Aplicacion) aplicacion, e.getMessage(), Idioma.getString("Error"));
		}
		repaint();
	}

	// Componentes definidos

	public ComponenteDefinido getInterfaz() { return interfaz; }
	public void setInterfaz(ComponenteDefinido interfaz) { this.interfaz = interfaz; }

	/** Vacía el lienzo; el circuito vuelve a ser principal hasta que se le dé una interfaz. */
	public void limpiar() {
		componentes.clear();
		conexiones.clear();
		interfaz = null;
		rectanguloSeleccion = null;
		componenteBajoRaton = null;
		repaint();
	}

	public boolean esPrincipal() { return interfaz == null; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }

	public String getNombreConExtension() {
		return nombre + (esPrincipal() ? Proyecto.EXTENSION_PROYECTO : Proyecto.EXTENSION_COMPONENTES);
	}

	/** Un componente definido nuevo, en (0,0), con la interfaz de este circuito (null si no la tiene). */
	public ComponenteDefinido crearComponenteDefinido(String nombre) {
		if (interfaz == null)
			return null;
		return new ComponenteDefinido(new Point(0, 0), interfaz.getAnchoDibujo(), interfaz.getAltoDibujo(), nombre,
				interfaz.getOffsetsEntradas(), interfaz.getOffsetsSalidas(), interfaz.getMapeoEntradas(),
				interfaz.getMapeoSalidas(), true, this);
	}

	/** Indica si el circuito usa, directa o indirectamente, el componente de ese nombre. */
	public boolean seUsaComponente(String nombre) throws Exception {
		for (Componente c : componentes) {
			if (c instanceof ComponenteDefinido) {
				ComponenteDefinido cd = (ComponenteDefinido) c;
				if (cd.getNombreEspecifico().equalsIgnoreCase(nombre) || cd.usaComponente(nombre.toLowerCase()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Convierte el circuito en el componente 'nombre': lo guarda como nombre.cir en la carpeta del
	 * proyecto, lo añade al árbol y deja en el lienzo un circuito principal vacío.
	 */
	public void añadirComponenteDefinido(String nombre, int anchoDibujo, int altoDibujo,
			ArrayList<Distancia> posicionesEntradas, ArrayList<Distancia> posicionesSalidas,
			Hashtable<String, Integer> mapeoEntradas, Hashtable<String, Integer> mapeoSalidas) {
		Aplicacion app = (Aplicacion) aplicacion;
		String nombreAnterior = this.nombre;
		setNombre(nombre);
		setInterfaz(new ComponenteDefinido(new Point(0, 0), anchoDibujo, altoDibujo, nombre, posicionesEntradas,
				posicionesSalidas, mapeoEntradas, mapeoSalidas, true, this));
		try {
			new GestorFicheros(this, aplicacion).guardarCircuito(app.getProyecto().getPath().toString(), nombre, false);
		} catch (Exception e) {
			Dialogo.mostrarMensajeError(app, e.getMessage(), Idioma.getString("ErrorGuardarCircuito"));
			setNombre(nombreAnterior);
			setInterfaz(null);
			return;
		}
		app.añadirComponenteNoExistenteProyectoActual(crearComponenteDefinido(nombre), true);
		app.getProyecto().setPathCircuito(nombre + Proyecto.EXTENSION_COMPONENTES, new File(""));
		limpiar();
		setNombre(app.getProyecto().getNombre());
		aplicacion.mostrarNombreFichero(getNombre());
		aplicacion.resetearListaAcciones();
	}
}
