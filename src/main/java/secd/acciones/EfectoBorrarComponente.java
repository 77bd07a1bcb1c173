/*
 * Undoable deletion of several components: redo detaches and removes each component at its stored
 * index, then collects each cable left flagged as deleted; undo reinserts the components and
 * reattaches those collected cables. The component list and the index list are read as parallel
 * lists.
 */
package secd.acciones;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

public class EfectoBorrarComponente extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	Circuito circuito = null;	
	ArrayList<Componente> componentesBorrados = null;
	ArrayList<Integer> indices = null;
	ArrayList<Cable> conexionesBorradas = null;
	
	public EfectoBorrarComponente(Circuito canvas, ArrayList<Componente> componentes, ArrayList<Integer> indices, ArrayList<Cable> conexionesBorradas) {
		super();
		this.indices = indices;
		this.componentesBorrados = componentes;
		this.circuito = canvas;
		this.conexionesBorradas = conexionesBorradas;
	}  
	
    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Borrar";
    }
    
	public void redo() throws CannotRedoException {

		// RECORRO LOS COMPONENTES DEL ARRAYLIST PARA BORRARLOS
		for(int i=0; i<indices.size(); i++){
			
			// Indices are used in list order, so each one must be valid for the list as it stands
			// after the earlier removals of this loop.
			int posicion = indices.get(i);
			
			if(conexionesBorradas != null) {
				conexionesBorradas.clear();
			} else {
				conexionesBorradas = new ArrayList<Cable>( );
			}
		  
			Componente c = circuito.getComponentes().get(posicion);
			c.borrarConexiones();

			// BORRO LUEGO EL COMPONENTE
			circuito.borrarComponente(posicion);
		}
		// BORRADO DE LAS CONEXIONES ASOCIADAS
		ArrayList<Cable> conexiones = circuito.getConexiones();
		conexionesBorradas.clear();
		// Walking backwards lets remove(j) run without shifting the positions still to be visited.
		for ( int j = conexiones.size() - 1; j >= 0; j-- ){
			Cable cable = conexiones.get(j);
			if ( cable.estaBorrado() ){
				conexiones.remove( j );
				// The flag is cleared before the cable is kept, so it goes back unmarked on undo.
				cable.setBorrado(false);
				conexionesBorradas.add(cable);
			}
		}
		
	}
	
	public void undo() throws CannotUndoException {
		// PRIMERO INSERTO LOS COMPONENTES
		for(int i=indices.size()-1; i>=0; i--){
			
			Componente c = componentesBorrados.get(i);
			int posicion = indices.get(i);
			circuito.insertarComponente(posicion, c);
		}
		
	    // LUEGO RECONECTO LOS CABLES
	    for( int i = 0; i < conexionesBorradas.size(); i++ ){
	    	Cable cable = conexionesBorradas.get(i);
	    	cable.reconectarComponentes();
		    cable.setBorrado(false);
	    	circuito.getConexiones().add(cable);
	    }
	}
}
