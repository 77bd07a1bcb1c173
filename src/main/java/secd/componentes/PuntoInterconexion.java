package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

import secd.Circuito;
import secd.Circuito.Direccion;
import secd.utilidades.Distancia;

/**
 * Punto de interconexión: cuatro patillas, todas en salidas (0 izquierda, 1 arriba, 2 derecha,
 * 3 abajo). Los cables cuyo destino es el punto lo alimentan; los demás salen de él. Con
 * etiqueta es una entrada del circuito si nada lo alimenta, y una salida si algo lo alimenta.
 */
public class PuntoInterconexion extends Componente {

	/** Sentido de la flecha de cada patilla para un cable que entra y uno que sale. */
	private static final Direccion[] haciaDentro = { Direccion.DireccionDerecha,
			Direccion.DireccionAbajo, Direccion.DireccionIzquierda, Direccion.DireccionArriba };
	private static final Direccion[] haciaFuera = { Direccion.DireccionIzquierda,
			Direccion.DireccionArriba, Direccion.DireccionDerecha, Direccion.DireccionAbajo };

	private Circuito circuito;
	private boolean conEtiqueta;
	private String etiqueta;
	private ValorLogico valor = ValorLogico.U;

	// Datos que pone FormularioMacro al crear un componente con este circuito.
	private String cargarComoEntrada;
	private String cargarComoSalida;
	private int numeroEntrada;
	private int numeroSalida;
	private Distancia offset;

	public PuntoInterconexion(Point point, int lado, Circuito circuito) {
		this(point, lado, circuito, false);
	}

	public PuntoInterconexion(Point point, int lado, Circuito circuito, boolean conEtiqueta) {
		this.circuito = circuito;
		this.conEtiqueta = conEtiqueta;
		this.setCentro(point);
		this.setLado(lado);
		this.posicionarPatillas(point);
	}

	@Override
	public void setCircuito(Circuito circuito) {
		this.circuito = circuito;
	}

	public String getEtiqueta() { return etiqueta; }
	public void setEtiqueta(String etiqueta) { this.etiqueta = etiqueta; }
	public ValorLogico getValor() { return valor; }
	public void setValor(ValorLogico valor) { this.valor = valor; }
	public void setCargarComoEntrada(String lado) { cargarComoEntrada = lado; }
	public void setCargarComoSalida(String lado) { cargarComoSalida = lado; }
	public int getNumeroEntrada() { return numeroEntrada; }
	public void setNumeroEntrada(int n) { numeroEntrada = n; }
	public int getNumeroSalida() { return numeroSalida; }
	public void setNumeroSalida(int n) { numeroSalida = n; }
	public Distancia getOffset() { return offset; }
	public void setOffset(Distancia d) { offset = d; }

	private boolean tieneEtiqueta() {
		return etiqueta != null && !etiqueta.equals("");
	}

	/** Cables que alimentan el punto: aquellos cuyo destino es él. */
	private ArrayList<Cable> getCablesEntrantes() {
		ArrayList<Cable> cables = new ArrayList<Cable>();
		for (Cable cable : conexionesSalientes.values())
			if (cable.getComponenteDestino() == this)
				cables.add(cable);
		return cables;
	}

	public boolean esEntrada() {
		return tieneEtiqueta() && getCablesEntrantes().isEmpty();
	}

	public boolean esSalida() {
		return tieneEtiqueta() && !getCablesEntrantes().isEmpty();
	}

	public boolean hayEntradaTriestado() throws Exception {
		for (Cable cable : getCablesEntrantes())
			if (cable.getComponenteOrigen().getTipoConexion(cable.getCoordenadaOrigen()) == TipoConexion.SALIDA_TRIESTADO)
				return true;
		return false;
	}

	/**
	 * El tipo de lo que lo alimenta; si nada lo alimenta, indefinido (admite cualquier conexión),
	 * alimente lo que alimente.
	 */
	@Override
	public TipoConexion getTipoConexion(Point p) throws Exception {
		if (super.getTipoConexion(p) == TipoConexion.INDEFINIDO)
			return TipoConexion.INDEFINIDO;
		if (!getCablesEntrantes().isEmpty())
			return hayEntradaTriestado() ? TipoConexion.SALIDA_TRIESTADO : TipoConexion.SALIDA_BIESTADO;
		return TipoConexion.INDEFINIDO;
	}

	/**
	 * Si está alimentado, calcula lo que lo alimenta y resuelve: un único valor distinto de Z gana,
	 * ninguno da Z y dos distintos dan U. Después escribe su valor en los cables que salen.
	 */
	@Override
	public void ejecutarLogicaInterna() throws Exception {
		ArrayList<Cable> entrantes = getCablesEntrantes();
		setEjecutandose(true);
		for (Cable cable : entrantes)
			cable.getComponenteOrigen().ejecutarLogicaInterna();
		setEjecutandose(false);
		escribirSalidas(entrantes, false);
	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		if (!this.isEjecutandose())
			escribirSalidas(getCablesEntrantes(), true);
	}

	private void escribirSalidas(ArrayList<Cable> entrantes, boolean propagar) throws Exception {
		if (!entrantes.isEmpty()) {
			valor = ValorLogico.Z;
			for (Cable cable : entrantes) {
				ValorLogico v = cable.getValor();
				if (v == ValorLogico.Z)
					continue;
				valor = (valor == ValorLogico.Z || valor == v) ? v : ValorLogico.U;
			}
		}
		for (Cable cable : conexionesSalientes.values()) {
			if (cable.getComponenteDestino() == this)
				continue;
			ValorLogico valorAnterior = cable.getValor();
			cable.setValor(valor);
			if (propagar && valorAnterior != valor)
				cable.getComponenteDestino().valorEntradasCambiado();
		}
	}

	@Override
	public Componente getCopiaComponente() {
		PuntoInterconexion nuevoPunto = new PuntoInterconexion(this.centro, this.lado, this.circuito, this.conEtiqueta);
		nuevoPunto.orientacionEntrada = this.orientacionEntrada;
		nuevoPunto.grados = this.grados;
		nuevoPunto.posicionarPatillas(nuevoPunto.centro);
		return nuevoPunto;
	}

	@Override
	public String getName() {
		return conEtiqueta ? "PuntoEtiqueta" : "Punto";
	}

	/** Un punto relleno, su etiqueta al lado y, si se piden, flechas con el sentido de cada cable. */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.fillOval(centro.x - 3, centro.y - 3, 6, 6);
		if (tieneEtiqueta())
			g.drawString(etiqueta, centro.x + 6, centro.y - 6);
		if (circuito != null && circuito.getMostrarFlechas()) {
			for (Integer i : conexionesSalientes.keySet()) {
				boolean entra = conexionesSalientes.get(i).getComponenteDestino() == this;
				circuito.dibujarFlecha(g, salidas.get(i), entra ? haciaDentro[i] : haciaFuera[i], 0);
			}
		}
	}

	/** Las patillas no giran: 0 izquierda, 1 arriba, 2 derecha y 3 abajo, a lado/2 del centro. */
	@Override
	public void posicionarPatillas(Point centroComponente) {
		int mitad = this.lado / 2;
		entradas.clear();
		salidas.clear();
		salidas.add(new Point(centro.x - mitad, centro.y));
		salidas.add(new Point(centro.x, centro.y - mitad));
		salidas.add(new Point(centro.x + mitad, centro.y));
		salidas.add(new Point(centro.x, centro.y + mitad));
	}
}
