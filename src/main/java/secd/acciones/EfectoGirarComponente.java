/*
 * Rotates each component of a list one step and, on undo, rotates each one step the other way,
 * re-placing its pins and cable connection points after every turn.
 */
package secd.acciones;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Componente;

/**
 * Undoable rotation of a set of components. The canvas argument is not kept.
 */
public class EfectoGirarComponente extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	ArrayList<Componente> componentesGirados = null;
	
	public EfectoGirarComponente(Circuito canvas, ArrayList<Componente> componentes) {
		super();
	    this.componentesGirados = componentes;
	}  
	
    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Girar";
    }
    
	public void redo() throws CannotRedoException {
		
        for(int i=0; i<componentesGirados.size(); i++){
        	Componente c = componentesGirados.get(i);
        	c.girarComponente();
        	// Pins are placed again around the unchanged centre before the cable connection points
        	// are recalculated.
        	c.posicionarPatillas(c.getCentro());
        	
        	// RECALCULO LOS PUNTOS DE CONEXION
        	c.redibujarConexiones();
        }
			  
	}
	
	
	public void undo() throws CannotUndoException {
		
		for(int i=0; i<componentesGirados.size(); i++){
		
			Componente c = componentesGirados.get(i);
	    	// Undo relies on the inverse turn cancelling one forward turn, so redo and undo must
	    	// alternate for a component to end where it started.
	    	c.girarComponenteSentidoInverso();
	    	c.posicionarPatillas(c.getCentro());
	    	
        	// RECALCULO LOS PUNTOS DE CONEXION
        	c.redibujarConexiones();
		}
	    
	}
}
