package secd.utilidades;

import java.awt.Point;
import java.util.ArrayList;

import secd.Circuito;
import secd.acciones.AccionPegar;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;

/**
 * Guarda copias de los componentes copiados, con sus etiquetas, y de los cables entre ellos. Los
 * cables guardados no están conectados: sus extremos apuntan a las copias guardadas.
 */
public class Portapapeles {

	private Circuito circuito;
	private ArrayList<Componente> componentes = new ArrayList<Componente>();
	private ArrayList<Cable> conexiones = new ArrayList<Cable>();
	private ArrayList<String> etiquetas = new ArrayList<String>();

	public Portapapeles(Circuito circuito) {
		this.circuito = circuito;
	}

	public ArrayList<Componente> getComponentes() { return componentes; }
	public ArrayList<Cable> getConexiones() { return conexiones; }

	/** Sustituye el contenido por copias de los componentes y de los cables que los unen. */
	public void copiar(ArrayList<Componente> seleccion, ArrayList<Cable> cables) {
		componentes.clear();
		conexiones.clear();
		etiquetas.clear();
		for (Componente c : seleccion) {
			componentes.add(c.getCopiaComponente());
			etiquetas.add((c instanceof PuntoInterconexion) ? ((PuntoInterconexion) c).getEtiqueta() : null);
		}
		for (Cable cable : cables) {
			Cable copia = new Cable(circuito);
			copia.setComponenteOrigen(componentes.get(seleccion.indexOf(cable.getComponenteOrigen())));
			copia.setComponenteDestino(componentes.get(seleccion.indexOf(cable.getComponenteDestino())));
			copia.setOrigen(new Point(cable.getCoordenadaOrigen()));
			copia.setDestino(new Point(cable.getCoordenadaDestino()));
			conexiones.add(copia);
		}
	}

	/**
	 * Copias nuevas de los componentes, trasladadas para que la esquina superior izquierda de sus
	 * centros caiga en destino. Deja en AccionPegar la etiqueta de cada una, en el mismo orden.
	 */
	public ArrayList<Componente> getCopiaElementosTrasladados(Point destino) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		for (Componente c : componentes) {
			minX = Math.min(minX, c.getCentro().x);
			minY = Math.min(minY, c.getCentro().y);
		}
		AccionPegar.borraEtiquetas();
		ArrayList<Componente> nuevos = new ArrayList<Componente>();
		for (int i = 0; i < componentes.size(); i++) {
			Componente c = componentes.get(i);
			Componente copia = c.getCopiaComponente();
			copia.setCircuito(circuito);
			copia.setCentro(new Point(destino.x + c.getCentro().x - minX, destino.y + c.getCentro().y - minY));
			copia.posicionarPatillas(copia.getCentro());
			nuevos.add(copia);
			AccionPegar.pegaEtiqueta(etiquetas.get(i));
		}
		return nuevos;
	}

	/**
	 * Reconstruye cada cable copiado entre los componentes nuevos correspondientes, en las mismas
	 * patillas, y lo añade al circuito. Se omiten los cables que no se pueden conectar.
	 */
	public ArrayList<Cable> getCopiaConexionesTrasladadas(ArrayList<Componente> nuevos, Point destino) {
		ArrayList<Cable> nuevas = new ArrayList<Cable>();
		for (Cable cable : conexiones) {
			int i = componentes.indexOf(cable.getComponenteOrigen());
			int j = componentes.indexOf(cable.getComponenteDestino());
			try {
				Cable nuevo = circuito.conectarNuevoCable(nuevos.get(i), nuevos.get(j),
						trasladar(cable.getCoordenadaOrigen(), componentes.get(i), nuevos.get(i)),
						trasladar(cable.getCoordenadaDestino(), componentes.get(j), nuevos.get(j)));
				circuito.añadirConexion(nuevo);
				nuevas.add(nuevo);
			} catch (Exception e) {
				// El cable se omite; AccionPegar avisa de que faltan cables.
			}
		}
		return nuevas;
	}

	/** La patilla p del componente antiguo, llevada al componente nuevo. */
	private Point trasladar(Point p, Componente antiguo, Componente nuevo) {
		return new Point(p.x - antiguo.getCentro().x + nuevo.getCentro().x, p.y - antiguo.getCentro().y + nuevo.getCentro().y);
	}
}
