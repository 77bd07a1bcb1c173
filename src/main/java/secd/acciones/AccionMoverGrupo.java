package secd.acciones;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.utilidades.Distancia;

/**
 * Moves a selected block of components together with the selected cables between them; if any step
 * fails, the move is reverted through the edit's undo.
 */
public class AccionMoverGrupo extends AbstractAction{
	private static final long serialVersionUID = 1L;
    Circuito circuito = null;
    AplicacionInterface aplicacion = null;
    ArrayList<Componente> grupo = null;
    ArrayList<Cable> conexionesSeleccionadas = null;
    Point origenGrupo = null;    
    Point destinoGrupo = null;
    ArrayList<Distancia> offsets = null;
    Rectangle rectanguloSeleccion = null;
      
	public AccionMoverGrupo(Circuito circuito, AplicacionInterface aplicacion,
			ArrayList<Componente> grupo, ArrayList<Cable> conexiones, Point puntoMouse, Point destinoMouse,
			ArrayList<Distancia> offsets, Rectangle rect) { 
		this.circuito = circuito;
		this.aplicacion = aplicacion;
		this.grupo = grupo;
		this.origenGrupo = puntoMouse;
		this.destinoGrupo = destinoMouse;
		this.offsets = offsets; 
		this.rectanguloSeleccion = rect;
		this.conexionesSeleccionadas = conexiones;

	}// end method

	public void actionPerformed(ActionEvent e) {
		boolean deshacer = false;
		{
    		//se acabó de mover el componente cuyo origen es hasta donde está
    		//borramos todas las conexiones con componentes del exterior
			borrarConexionesGrupoTemporalmente();
			
			//ajustar el componente en el grid si es necesario
			Point nuevaPosicion = new Point();
			for(int i=0;i<this.grupo.size();i++)
			{
				Componente c = this.grupo.get(i);
				// offsets is indexed in parallel with grupo. Example: destination (200,150) with
				// offset (-30,10) gives (170,160) before snapping.
				Distancia d =  this.offsets.get(i);
				//nuevaPosicion respecto al punto mouse,
				//distancia desde el origen del mouse hasta el origen del componente
				//más distancia desde nuevo origen del mouse hasta posición final
				nuevaPosicion.x=this.destinoGrupo.x+d.getX();
				nuevaPosicion.y=this.destinoGrupo.y+d.getY();
				// Stops at the first member outside the canvas; members already moved are handled
				// by the undo below.
				if (this.circuito.caeFuera(nuevaPosicion)==true){
					deshacer =true;
					break;
				}
				Point p = this.circuito.redondearPunto(nuevaPosicion);
				c.setCentro(new Point(p));
				c.posicionarPatillas(new Point(p));	
				c.setSeleccionado(true);				
			}// end for
			if (deshacer==false) // Si no cae fuera de los límites del canvas, se restauran las conexiones.
				deshacer=restaurarConexionesGrupo();

			ArrayList<Cable>cablesAfectados = new ArrayList<Cable>();
			// A copy, so the edit keeps the pre-move rectangle while the field is shifted below.
			Rectangle 		rectangulo		= new Rectangle(rectanguloSeleccion);
			UndoableEdit 		efectoDeLaAccion	= new EfectoMoverGrupo(circuito, grupo, conexionesSeleccionadas, cablesAfectados,
					origenGrupo, destinoGrupo, offsets, rectangulo);
			for (int i=0;i<this.grupo.size();i++){ // Buscamos colisiones con los componentes circuito
				Componente c= this.grupo.get(i);
				if (this.circuito.hayColisionComponentes(c)==true){
					deshacer=true;
					break;
				}// end if
			}// end for			

			if (deshacer==false) // Si no hay colisiones, se actualizan posibles conexiones
				deshacer = actualizarPosiblesConexionesRestantes();
			
			if (deshacer==false){
				for (int i=this.circuito.getConexiones().size()-1;i>=0;i--)
				{
					Cable cable= this.circuito.getConexiones().get(i);
					for (int j=0;j<this.grupo.size();j++){ // Necesario para comprobar con todos los componentes del grupo
						//Debería hacerse de una forma mas eficiente pidiendo los repetidos pero la corrección es prioritaria aquí
						Componente componente = this.grupo.get(j);
						//Si el cable no es una conexión de ese componente y el cable esta en contacto con el componente
						if ((!cable.esConexionDe(componente)) && (componente.impidePasoCable(cable)==true))
						{
							this.circuito.borrarConexion(cable);
							cablesAfectados.add(cable);
							if (cable.recalcularCamino(true)){
								this.circuito.añadirConexion(cable);
								deshacer=true;
								// This break leaves only the inner loop; the outer scan keeps
								// going with deshacer already true.
								break;
							}else{
								this.circuito.añadirConexion(cable);
							}// end if							
						}//end if
					}// end for
				}//end for
			}// end if and if
			
			if(deshacer==true){
				efectoDeLaAccion.undo();
			}else{
				this.aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
				//actualizar los valores del rectangulo de selección
				Distancia d = new Distancia(this.rectanguloSeleccion.x-this.origenGrupo.x,
						this.rectanguloSeleccion.y-this.origenGrupo.y);
				this.rectanguloSeleccion.x=this.destinoGrupo.x+d.x;
				this.rectanguloSeleccion.y=this.destinoGrupo.y+d.y;
			}// end if end else
            this.circuito.repaint(); 
		}
	}
	
	
	/**
	 * Returns true when some unselected cable of a group member has no route. A cable joining two
	 * members appears twice in conexionesComponentes and is rerouted at its first place only.
	 */
	private boolean actualizarPosiblesConexionesRestantes() {
		ArrayList<Cable> conexionesComponentes = new ArrayList<Cable>();
		Componente componente;
		Cable conexion;
		// Si existen conexiones que no fueran seleccionadas se deben actualizar
		// al verse afectadas por el movimiento en grupo y podría ser necesario buscar
		// nuevos caminos.
		for (int i=0;i<this.grupo.size();i++) {
			componente = this.grupo.get(i);
			ArrayList<Cable> conexionesComponente = componente.getConexionesComponente(); 
			conexionesComponentes.addAll(conexionesComponente);
			for (int j=0;j<conexionesComponente.size();j++){
				conexion = conexionesComponente.get(j);
				if (this.conexionesSeleccionadas.contains(conexion)==false)
					this.circuito.borrarConexion(conexion);
			}
		}
		for (int i=0;i<conexionesComponentes.size();i++) {
			conexion = conexionesComponentes.get(i);
			// A cable joining two members is listed twice and goes back only once.
			if (this.conexionesSeleccionadas.contains(conexion)==false && conexionesComponentes.indexOf(conexion)==i)
				if (conexion.recalcularCamino(true)){
					this.circuito.conexiones.add(conexion);
					// Returns at the first failing cable; cables later in the list are not added
					// back here.
					return true;
				}else{
					this.circuito.conexiones.add(conexion);
				}
		}
		return false;
	}


	private void borrarConexionesGrupoTemporalmente() {
		Cable cable;
		for (int i = 0; i < this.conexionesSeleccionadas.size(); i++) {
			cable = this.conexionesSeleccionadas.get(i);
			this.circuito.borrarConexion(cable);
		}
	}

	/**
	 * Pin points of every member are refreshed before rerouting. Returns true at the first
	 * selected cable with no route, and that cable is not added back.
	 */
	private boolean restaurarConexionesGrupo() {
		for (int i = 0; i < this.grupo.size(); i++) {
			Componente c = this.grupo.get(i);
			c.actualizarPuntosConexiones();
		}
		Cable cable;
		boolean deshacer=false;
		for (int i = 0; i < this.conexionesSeleccionadas.size(); i++) {
			cable = this.conexionesSeleccionadas.get(i);
			if (cable.recalcularCamino(true)){
				deshacer=true;
				break;
			}else{
				this.circuito.conexiones.add(cable);
			}
		}
		return deshacer;
	}
}
