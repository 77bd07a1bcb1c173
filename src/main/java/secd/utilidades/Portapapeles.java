package secd.utilidades;

import java.awt.Point;
import java.util.ArrayList;

import secd.componentes.Cable;
import secd.componentes.Componente;

// SKELETON: to be completed.
public class Portapapeles {

	private ArrayList<Componente> componentes = new ArrayList<Componente>();
	private ArrayList<Cable> conexiones = new ArrayList<Cable>();

	public ArrayList<Componente> getComponentes() { return componentes; }
	public ArrayList<Cable> getConexiones() { return conexiones; }
	public ArrayList<Componente> getCopiaElementosTrasladados(Point destino) { return new ArrayList<Componente>(); }
	public ArrayList<Cable> getCopiaConexionesTrasladadas(ArrayList<Componente> nuevos, Point destino) { return new ArrayList<Cable>(); }
}
