package secd.acciones;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;

/**
 * Undoable deletion of several cables, restored at the positions they held before deletion.
 */
public class EfectoBorrarCable extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	Circuito 	circuito = null;
	ArrayList<Cable> cablesBorrados = null;
	/**
	 * Parallel to cablesBorrados: indices.get(i) is where cablesBorrados.get(i) stood.
	 */
	ArrayList<Integer> indices = null;
	
	/**Crea un nuevo efecto borrado el cual permite hacer y deshacer el borrado de las conexiones
	 * que se le pasan en el parámetro. Todas las demás conexiones que se construyeron o
	 * modificaron su camino (desestimado) ya existen en el momento de construir este efecto.
	 * No debe contener el cable que se está desconectando voluntariamente para colocar un punto de interconexión.
	 * @param circuito objeto al que afecta el cambio
	 * @param cablesBorrados lista de las conexiones borradas 
	 * @param indices lista con los indices en los cuales estaban antes del borrado cada conexión*/
	public EfectoBorrarCable(Circuito circuito, ArrayList<Cable> cablesBorrados, ArrayList<Integer> indices){
		this.indices = indices;
		this.cablesBorrados = cablesBorrados;
		this.circuito 	= circuito;		
	}// end method
	
	/** @see javax.swing.undo.AbstractUndoableEdit#canRedo() */
	public boolean canRedo() 
	{
		return true;
	}// en method
	
	/** @see javax.swing.undo.AbstractUndoableEdit#canUndo() 
	return true cuando se puede deshacer el cambio sino retornar false */
	public boolean canUndo() 
	{
		return true;
	}// end method
	
	/** @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
	 * retorna el nombre del cambio mostrado al usuario */
	public String getPresentationName()
	{
		return "Borrar Cable";
	}// end method
	
	/** Método que permite repetir los cambios
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 * se debe borrar en orden invertido al deshacer (orden también del vector de compontentes cambiados*/
	public void redo() throws CannotRedoException 
	{
		// Se quitan los propios cables borrados, estén donde estén ahora en la lista.
		for (int i=0;i<this.indices.size();i++){
			Cable c = this.cablesBorrados.get(i);
			//se quitan las etiquetas de conexiones a los componentes
			try{
				c.desconectarComponentes();
			}catch(Exception error){
				// A failed disconnect is only reported, and the cable is still removed.
				JOptionPane.showMessageDialog(null, error.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			}
			this.circuito.borrarConexion(c);
		}
	}// end method
	
	/** Restablce las conexiones en el mismo orden que se encontraban previo al borrado
	 * y las reconecta con sus respectivos componentes
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()  */
	public void undo() throws CannotUndoException 
	{
		// Walks in reverse so each insert restores its exact index: with [5,2], 2 goes back first
		// and then 5.
		for(int i=this.indices.size()-1;i>=0;i--)
		{
			Cable c = this.cablesBorrados.get(i);
			int posicion = this.indices.get(i);
			this.circuito.insertarConexion(posicion,c);
			//reconectar los cables a los componentes	
			c.reconectarComponentes();
		}	
	}// end method
} // end class
