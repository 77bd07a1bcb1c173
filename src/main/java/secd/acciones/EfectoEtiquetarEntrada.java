/*
 * Undoable relabelling of one interconnection point: redo applies the new label and undo the old
 * one, each followed by a repaint of the circuit so the text on screen follows the change.
 */
package secd.acciones;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.PuntoInterconexion;

public class EfectoEtiquetarEntrada extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	Circuito circuito = null;	
	PuntoInterconexion punto = null;
	String etiquetaVieja;
	String etiquetaNueva ;
	
	/**
	 * The new label comes before the old one in the argument order; swapping them makes undo and
	 * redo trade places.
	 */
	public EfectoEtiquetarEntrada(Circuito canvas, PuntoInterconexion p, String eNueva, String eVieja) {
		super();
	    this.circuito = canvas;
	    this.punto = p;
	    this.etiquetaNueva = eNueva;
	    this.etiquetaVieja = eVieja;
	}                                   

    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Etiquetar entrada";
    }
    
	public void redo() throws CannotRedoException {	    
	    
	    punto.setEtiqueta(etiquetaNueva);
	    circuito.repaint();
	}
	
	
	public void undo() throws CannotUndoException {
	 
	    punto.setEtiqueta(etiquetaVieja);
	    circuito.repaint();
	}
}
