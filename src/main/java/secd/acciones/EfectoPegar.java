/*
 * Undoable paste of components and cables into the circuit. The constructor records each pasted
 * component's side and centre; redo reapplies them, appends the components and cables to the
 * circuit's lists and reroutes the affected cables, while undo removes the pasted components and
 * cables and reroutes the affected cables again. Both redo and undo end in a repaint.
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

public class EfectoPegar extends AbstractUndoableEdit {    
	private static final long serialVersionUID = 1L;
	
	Circuito circuito = null;	
	ArrayList<Componente> objetosPegados = null;
	ArrayList<Cable> conexionesPegadas = null;
	ArrayList<Cable> cablesAfectados = null;
	ArrayList<Point> posicionesOriginales = null;
	
	/**
	 * Sides and centres are parallel to objetosPegados: entry i belongs to component i, recorded
	 * when the edit is created.
	 */
	int [] tamañosOriginales = null;
	
	public EfectoPegar(Circuito cir, ArrayList<Componente> objetosPegados, ArrayList<Cable> conexionesPegadas, ArrayList<Cable> cablesAfectados) {
		super();
	    this.circuito = cir;	
	    this.objetosPegados = objetosPegados;
	   	this.conexionesPegadas = conexionesPegadas;
	   	tamañosOriginales = new int[objetosPegados.size()];
	   	posicionesOriginales = new ArrayList<Point>(objetosPegados.size());
	    this.cablesAfectados = cablesAfectados;

	   	for(int i=0; i<objetosPegados.size(); i++) {
	   		Componente c = objetosPegados.get(i);
	   		tamañosOriginales[i] = c.getLado();
	   		posicionesOriginales.add(c.getCentro());
	   	}
	}                                   

    public boolean canRedo() {
        return true;
    }
    
    public boolean canUndo() {
  	  return true;
    }

    public String getPresentationName() {
        return "Pegar";
    }
    
	public void redo() throws CannotRedoException {
		for(int i=0; i<objetosPegados.size(); i++) {
			Componente c = objetosPegados.get(i);
			// Side and centre are set again before the pins are placed, so each component comes
			// back with the values recorded at construction.
			c.setLado(tamañosOriginales[i]);
			c.setCentro(posicionesOriginales.get(i));
			c.posicionarPatillas(c.getCentro());
			// Components and cables are appended at the end of the lists, not at any stored index.
			circuito.getComponentes().add(c);			
		}
		
		for(int i=0; i<conexionesPegadas.size(); i++) {
			Cable cable = conexionesPegadas.get(i);
			// Pasted cables are routed with false, unlike the affected cables below, which are
			// routed with true.
			cable.recalcularCamino(false);
			circuito.getConexiones().add(cable);
		}
	    
        // HAY QUE RECALCULAR LOS CAMINOS DE LAS CONEXIONES MODIFICADAS
        if ( cablesAfectados.size() != 0 ){     // EXISTEN CABLES AFECTADOS
            for ( int i = cablesAfectados.size() - 1; i >= 0; i-- ){
            	Cable cable = cablesAfectados.get( i );
            	circuito.borrarConexion(cable);
                cable.recalcularCamino(true);
                circuito.añadirConexion(cable);
        	}
        }

		  
        circuito.repaint();
	}
	
	
	public void undo() throws CannotUndoException {		
		// Undo goes through the circuit's own removal methods rather than the raw lists used by
		// redo.
		circuito.borrarComponentes(objetosPegados);
		circuito.borrarConexiones(conexionesPegadas);
		
        // HAY QUE RECALCULAR LOS CAMINOS DE LAS CONEXIONES MODIFICADAS
        if ( cablesAfectados.size() != 0 ){     // EXISTEN CABLES AFECTADOS
            for ( int i = cablesAfectados.size() - 1; i >= 0; i-- ){
            	Cable cable = cablesAfectados.get( i );
            	circuito.borrarConexion(cable);
                cable.recalcularCamino(true);
                circuito.añadirConexion(cable);
        	}
        }
		
		circuito.repaint();
		  
		
	}
}
