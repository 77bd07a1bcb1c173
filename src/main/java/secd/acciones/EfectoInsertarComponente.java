/*
 * Undoable placement of one component at a stored index, together with the rerouting of cables its
 * placement affects. Redo inserts the component and undo removes it from the same index, and both
 * then take each affected cable out of the circuit, recompute its path and add it back, so routes
 * follow the current layout.
 */
package secd.acciones;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

public class EfectoInsertarComponente extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	Circuito circuito = null;
	Componente componente = null;
	int posicion;
	ArrayList<Cable> cablesAfectados = null;
	
	public EfectoInsertarComponente(Circuito canvas, Componente c, int index, ArrayList<Cable> cablesAfectados) {
		super();
		this.posicion = index;
	    this.componente = c;
	    this.circuito = canvas;
	    this.cablesAfectados = cablesAfectados;
	}                                   

    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Insertar Componente";
    }
    
    public void redo() throws CannotRedoException {
    	
        circuito.insertarComponente(posicion, componente);
        
        // HAY QUE RECALCULAR LOS CAMINOS DE LAS CONEXIONES MODIFICADAS
        if ( cablesAfectados.size() != 0 ){     // EXISTEN CABLES AFECTADOS
            // Each cable is out of the circuit while its path is recalculated and is added again
            // afterwards; the list is walked from its end.
            for ( int i = cablesAfectados.size() - 1; i >= 0; i-- ){
            	Cable cable = cablesAfectados.get( i );
            	circuito.borrarConexion(cable);
                cable.recalcularCamino(true);
                circuito.añadirConexion(cable);
                
            }
        }
	}
	
	public void undo() throws CannotUndoException {
		
		// Removal is by index, so the components list must be as redo left it, with this component
		// still at the stored index.
		circuito.borrarComponente(posicion);
		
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
