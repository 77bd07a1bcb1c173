/*
 * Undoable insertion of a point component over an existing cable, which replaces that cable with a
 * set of new cables. Redo disconnects and removes the original cable, inserts the component at its
 * stored index and adds and reconnects the new cables; undo takes the new cables out, removes the
 * component at that index and restores the original cable.
 */
package secd.acciones;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

public class EfectoInsertarPuntoSobreCable extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	Circuito circuito = null;
	Componente componente = null;
	int posicion;
	/**
	 * The initial value is always replaced by the constructor argument.
	 */
	Cable cableAfectado = new Cable(circuito);
	ArrayList<Cable> cablesNuevos = new ArrayList<Cable>(); 
	
	public EfectoInsertarPuntoSobreCable(Circuito canvas, Componente c, int posicion, Cable cableAfectado, ArrayList<Cable> cablesNuevos) {
		super();
		this.posicion = posicion;
	    this.componente = c;
	    this.circuito = canvas;
	    this.cableAfectado = cableAfectado;
	    this.cablesNuevos = cablesNuevos;
	}                                   

    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Punto Sobre Cable";
    }
    
    public void redo() throws CannotRedoException {
    	
    	try{
	    	cableAfectado.desconectarComponentes(); // DESCONECTO
	    	circuito.borrarConexion(cableAfectado); // LUEGO BORRO
    	}catch(Exception e){
    		e.printStackTrace();
    		// Any failure while taking the cable out is printed and rethrown unchecked, stopping
    		// redo before the component is inserted.
    		throw new RuntimeException( e.toString(), e );
    	}
    	
    	
        circuito.insertarComponente(posicion, componente);
        // AÑADIR LOS CABLES NUEVOS
        for(Cable cable : cablesNuevos){
            circuito.añadirConexion(cable);
            // Each new cable is in the circuit before it is reconnected.
            cable.reconectarComponentesTrasPonerPuntoSobreCable();
        }        

	}
	
	public void undo() throws CannotUndoException {
		
		for(Cable cable : cablesNuevos){
			try{
				cable.desconectarComponentes(); // PRIMERO DESCONECTO
				circuito.borrarConexion(cable); // LUEGO BORRO
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException( e.toString(), e );
			}	
        }
        
		circuito.borrarComponente(posicion);
        // The original cable is added back only after the new cables and the component are gone.
        circuito.añadirConexion(cableAfectado);
        cableAfectado.reconectarComponentesTrasPonerPuntoSobreCable();
	}
}
