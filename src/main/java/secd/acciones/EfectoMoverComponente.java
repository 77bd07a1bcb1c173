/*
 * Undoable move of one component between two centre points, with rerouting of the cables the move
 * affects. Redo and undo run the same steps with the new or old point: set the centre, place the
 * pins there, refresh the component's connections, then reroute each affected cable.
 */
package secd.acciones;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

public class EfectoMoverComponente extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;

	Componente componente = null;
	Point posicionAntigua = null;
	Point posicionNueva = null;
	ArrayList<Cable> cablesAfectados = null;
	Circuito circuito = null;
	
	public EfectoMoverComponente(Circuito canvas, Componente c, Point vieja, Point nueva, ArrayList<Cable> cablesAfectados) {
		super();
	    this.circuito = canvas;
	    this.posicionAntigua = vieja;
	    this.posicionNueva = nueva;
	    this.cablesAfectados = cablesAfectados;
	    this.componente = c;

	}                                   

    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Mover Componente";
    }
    
	public void redo() throws CannotRedoException {

		// The pins are placed at the new centre before the component's connections are refreshed.
		componente.setCentro(posicionNueva);
		componente.posicionarPatillas(posicionNueva);
    	componente.redibujarConexiones();
	    
        // HAY QUE RECALCULAR LOS CAMINOS DE LAS CONEXIONES MODIFICADAS
        if ( cablesAfectados.size() != 0 ){     // EXISTEN CABLES AFECTADOS
            // Each affected cable is taken out, given a recalculated path and added back; with no
            // affected cables this loop does nothing, so the size check only skips it.
            for ( int i = cablesAfectados.size() - 1; i >= 0; i-- ){
            	Cable cable = cablesAfectados.get( i );

            	circuito.borrarConexion(cable);
                cable.recalcularCamino(true);
                circuito.añadirConexion(cable);
            }
        }
	}
	
	
	public void undo() throws CannotUndoException {
	
		// Undo uses the old point exactly as it was passed to the constructor; it is not copied
		// here.
		componente.setCentro(posicionAntigua);
		componente.posicionarPatillas(posicionAntigua);
    	componente.redibujarConexiones();
	    
        // HAY QUE RECALCULAR LOS CAMINOS DE LAS CONEXIONES MODIFICADAS
        if ( cablesAfectados.size() != 0 ){     // EXISTEN CABLES AFECTADOS
            for ( int i = cablesAfectados.size() - 1; i >= 0; i-- ){
            	Cable cable = cablesAfectados.get( i );

            	circuito.borrarConexion(cable);
                cable.recalcularCamino(true);
                circuito.añadirConexion(cable);
            }
        }
	}
}
