/*
 * Undoable addition of one cable to the circuit: redo reconnects the cable to its components and
 * inserts it at its stored index, while undo disconnects it and removes it from the circuit.
 */
package secd.acciones;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.Idioma;
import secd.componentes.Cable;

public class EfectoInsertarCable extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	Circuito circuito = null;
	Cable conexion = null;
	int posicion;
	 
	public EfectoInsertarCable(Circuito canvas, Cable c, int index) {
		this.posicion = index;
	    this.conexion = c;
	    this.circuito = canvas;
	}                                   

    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Insertar Cable";
    }
    
    public void redo() throws CannotRedoException {
    
        // The cable is connected to its components before it is placed in the list.
        conexion.reconectarComponentes();
        circuito.insertarConexion(posicion, conexion);    
         
	}
	
	public void undo() throws CannotUndoException {
	
		try{
			conexion.desconectarComponentes();
        
		}catch(Exception error){
			// A failure to disconnect is only reported in a warning dialog with a localized title;
			// the cable is still removed below.
			JOptionPane.showMessageDialog(null, error.getMessage(), Idioma.getString("ErrorInsertarCable"), JOptionPane.WARNING_MESSAGE);
		}
		
		 // Se quita el propio cable: al recalcular rutas otros cables cambian de posición.
		 circuito.borrarConexion(conexion);
		
	}
}
