package secd.componentes;

import java.awt.Point;

import secd.Circuito;
import secd.utilidades.Distancia;

// SKELETON: to be completed.
public class PuntoInterconexion extends Componente {

	private String etiqueta;
	private ValorLogico valor = ValorLogico.U;

	public PuntoInterconexion(Point point, int lado, Circuito circuito) {
		this(point, lado, circuito, false);
	}

	public PuntoInterconexion(Point point, int lado, Circuito circuito, boolean conEtiqueta) {
		this.setCentro(point);
		this.setLado(lado);
		this.posicionarPatillas(point);
	}

	public String getEtiqueta() { return etiqueta; }
	public void setEtiqueta(String etiqueta) { this.etiqueta = etiqueta; }
	public boolean esEntrada() { return false; }
	public boolean esSalida() { return false; }
	public ValorLogico getValor() { return valor; }
	public void setValor(ValorLogico valor) { this.valor = valor; }
	public boolean hayEntradaTriestado() { return false; }
	public void setCargarComoEntrada(String lado) { }
	public void setCargarComoSalida(String lado) { }
	public int getNumeroEntrada() { return 0; }
	public void setNumeroEntrada(int n) { }
	public int getNumeroSalida() { return 0; }
	public void setNumeroSalida(int n) { }
	public Distancia getOffset() { return null; }
	public void setOffset(Distancia d) { }

	@Override
	public Componente getCopiaComponente() {
		return null;
	}

	@Override
	public String getName() {
		return "Punto";
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
	}
}
