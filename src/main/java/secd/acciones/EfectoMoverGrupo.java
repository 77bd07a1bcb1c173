/*
 * Undoable move of a selected group of components by a drag from one point to another, together
 * with the rerouting of the cables that touch the group. Each component's centre is the drag point
 * plus its own offset, so redo uses the end point and undo the start point. Both take the selected
 * cables out of the circuit, move the components, reroute and re-add the selected cables, then the
 * members' other cables, then the affected cables, and finally place the selection rectangle and
 * repaint.
 */
package secd.acciones;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.utilidades.Distancia;

public class EfectoMoverGrupo extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	Circuito circuito = null;
	/**
	 * Offsets are parallel to grupoComponentes: offset i places component i relative to the drag
	 * point.
	 */
	ArrayList<Distancia> offsets = null;
	Point puntoInicial = null;
	Point puntoFinal = null;
	ArrayList<Componente> grupoComponentes = null;
	ArrayList<Cable> conexionesSeleccionadas = null;
	ArrayList<Cable> cablesAfectados = null;
	Rectangle rectanguloOriginal = null;
	
	public EfectoMoverGrupo(Circuito canvas, ArrayList<Componente> grupo_movido, ArrayList<Cable> conexiones, ArrayList<Cable> cablesAfectados, Point p_inicial, Point p_final, ArrayList<Distancia> distancias, Rectangle rect_posicion_inicial) {
		super();
	    this.circuito = canvas;
	    this.offsets = distancias;
	    this.puntoInicial = p_inicial;
	    this.puntoFinal = p_final;
	    this.grupoComponentes = grupo_movido;
	    this.rectanguloOriginal = rect_posicion_inicial;
	    this.conexionesSeleccionadas = conexiones;
	    this.cablesAfectados = cablesAfectados;
	}                                   

	
	
	/**
	 * Takes out every cable of a group component that is not selected, then reroutes those cables
	 * and appends them to the list. Always returns false.
	 */
	private boolean actualizarPosiblesConexionesRestantes() {
		// Collects every cable of every member, so a cable shared by two members appears twice.
		ArrayList<Cable> conexionesComponentes = new ArrayList<Cable>( ); 

		//BORRANDO CONEXIONES
		for ( int i = 0; i < grupoComponentes.size(); i++ ){
			Componente componente = grupoComponentes.get( i );

			//obtengo todas las conexiones del componente
			ArrayList<Cable> conexionesComponente = componente.getConexionesComponente();
			conexionesComponentes.addAll( conexionesComponente );

			//borro todas las conexiones que no hubiera previamente
			for( int j = 0; j < conexionesComponente.size( ); j++ ){

				Cable conexion = conexionesComponente.get( j );
				// Selected cables were already taken out and put back by restaurarConexionesGrupo,
				// so only the others are removed here.
				if(!conexionesSeleccionadas.contains( conexion ) ) 
				    circuito.borrarConexion(conexion);
			}
		}

		for (int i = 0; i < conexionesComponentes.size(); i++){
			Cable conexion = conexionesComponentes.get( i );
			// A cable joining two members is listed twice and goes back only once.
			if(!conexionesSeleccionadas.contains( conexion ) && conexionesComponentes.indexOf( conexion ) == i ){
				// The rerouted cable is appended straight to the circuit's conexiones field.
				conexion.recalcularCamino(true);
				circuito.conexiones.add( conexion );
			}
		}

		return false;
	}
	

	
	private void borrarConexionesGrupoTemporalmente() {
	    for(int i=0; i<conexionesSeleccionadas.size(); i++){
	        Cable cable = conexionesSeleccionadas.get(i);
	        circuito.borrarConexion(cable);
	    }    
	}
	

	
    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Mover grupo";
    }
    
	public void redo() throws CannotRedoException {
		
	    // Selected cables leave the circuit before any component moves and come back in
	    // restaurarConexionesGrupo once positions are final.
	    borrarConexionesGrupoTemporalmente();

		Point nuevaPosicion  = new Point();
	    
	    for(int i=0; i<grupoComponentes.size(); i++){
	    	Componente c = grupoComponentes.get(i);
	    	Distancia d = offsets.get(i);

	    	// Example: end point (100, 50) and offset (-20, 10) give a centre of (80, 60).
	    	nuevaPosicion.x = puntoFinal.x + d.getX();
	    	nuevaPosicion.y = puntoFinal.y + d.getY();
	    	
	    	// nuevaPosicion is reused across iterations, so each component gets its own copy as
	    	// centre.
	    	c.setCentro( new Point(nuevaPosicion ) );
	    	c.posicionarPatillas( nuevaPosicion );	    
		    c.setSeleccionado(true);
	    }
	    
		restaurarConexionesGrupo();		
		// Runs after the selected cables are restored and leaves those cables alone, handling only
		// the members' other cables.
		actualizarPosiblesConexionesRestantes();
	    
	    // HAY QUE RECALCULAR LOS CAMINOS DE LAS CONEXIONES MODIFICADAS
	    if ( cablesAfectados.size() != 0 ){     // EXISTEN CABLES AFECTADOS
	        for ( int i = cablesAfectados.size() - 1; i >= 0; i-- ){
	        	Cable cable = cablesAfectados.get( i );
	        	circuito.borrarConexion(cable);
	            cable.recalcularCamino(true);
	            circuito.añadirConexion(cable);
	        }
	    }
	    
	    Rectangle rectangulo = new Rectangle();
	    // The rectangle keeps its original offset from the start point: a rectangle at (10, 20)
	    // with start (30, 40) gives (-20, -20), and an end point of (130, 90) places it at (110,
	    // 70), same size.
	    Distancia d = new Distancia(rectanguloOriginal.x - puntoInicial.x,rectanguloOriginal.y - puntoInicial.y); 
    	rectangulo.x = puntoFinal.x + d.x;
    	rectangulo.y = puntoFinal.y + d.y;
    	rectangulo.width = rectanguloOriginal.width;
    	rectangulo.height =rectanguloOriginal.height;
    	
	    circuito.setRectanguloSeleccionAnterior(rectangulo);
	    circuito.repaint();		  
	}
	
	private void restaurarConexionesGrupo(){
		
    	
    	for ( int i = 0; i < grupoComponentes.size(); i++ ){
    		
        	// RECALCULO LOS PUNTOS DE CONEXION
    		Componente c = grupoComponentes.get( i );
    		// Connection points are updated for every member before any selected cable is
    		// rerouted, so routes start from the new positions.
    		c.actualizarPuntosConexiones();

    	}
    	
	    
		for(int i=0; i<conexionesSeleccionadas.size(); i++){
	        Cable cable = conexionesSeleccionadas.get(i);
	        cable.recalcularCamino(true);
	        circuito.conexiones.add(cable);
	    }
	}
	
	public void undo() throws CannotUndoException {
		
		// Undo mirrors redo with the start point, and restores the stored rectangle as it was.
		borrarConexionesGrupoTemporalmente();		

		Point antiguaPosicion  = new Point();

	    
	    for(int i=0; i<grupoComponentes.size(); i++){
	    	Componente c = grupoComponentes.get(i);
	    	Distancia d = offsets.get(i);

	    	antiguaPosicion.x = puntoInicial.x + d.getX();
	    	antiguaPosicion.y = puntoInicial.y + d.getY();
	    	
	    	c.setCentro(new Point(antiguaPosicion));
	    	c.posicionarPatillas(antiguaPosicion);
		    c.setSeleccionado(true);
		    
	    }
	    restaurarConexionesGrupo();

		actualizarPosiblesConexionesRestantes();
		
	    
	    // HAY QUE RECALCULAR LOS CAMINOS DE LAS CONEXIONES MODIFICADAS
	    if ( cablesAfectados.size() != 0 ){     // EXISTEN CABLES AFECTADOS
	        for ( int i = cablesAfectados.size() - 1; i >= 0; i-- ){
	        	Cable cable = cablesAfectados.get( i );
	        	circuito.borrarConexion(cable);
	            cable.recalcularCamino(true);
	            circuito.añadirConexion(cable);
	        }
	    }
		
	    circuito.setRectanguloSeleccionAnterior(rectanguloOriginal);
	    circuito.repaint();
		  
		
	}
}
