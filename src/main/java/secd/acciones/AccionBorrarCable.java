/*
 * Swing action that removes the selected cables from the circuit's connection list, disconnects
 * each one and posts one EfectoBorrarCable so the change can be undone. It then disables menu
 * options, stops any simulation and repaints.
 */
package secd.acciones;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.Idioma;
import secd.componentes.Cable;

public class AccionBorrarCable extends AbstractAction {

	/*
	 * La action se encarga de borrar los cables seleccionados del ArrayList de conexiones del circuito, y de llamar
	 * a las funciones que desconectan dichos cables
	 */

	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	AplicacionInterface aplicacion = null;
	Cable cableABorrar = null;

	public AccionBorrarCable (Circuito canvas, AplicacionInterface app) {

		circuito = canvas;
		aplicacion = app;

	}


	public AccionBorrarCable (Circuito canvas, AplicacionInterface app, Cable cable) {

		circuito = canvas;
		aplicacion = app;
		cableABorrar = cable;

	}

	public void actionPerformed(ActionEvent e) {

		int i =0;
		boolean hayAlgunoBorrado = false;
		ArrayList<Integer> posiciones = new ArrayList<Integer>();
		ArrayList<Cable> cablesBorrados = new ArrayList<Cable>();
		Cable c;
		// Walks backwards so that remove(i) does not shift cables not yet visited. With cables 1
		// and 3 selected, posiciones ends as [3, 1].
		for (i=circuito.getConexiones().size()-1;i>=0;i--) {
			c = circuito.getConexiones().get(i);
			if(c.isSeleccionado()){
				posiciones.add(i);
				cablesBorrados.add(c);
				circuito.getConexiones().remove(i);
				try {
					c.desconectarComponentes();
				} catch (Exception error) {
					// The cast needs the implementation to be an Aplicacion.
					JOptionPane.showMessageDialog(((Aplicacion)aplicacion), error.getMessage(), 
							Idioma.getString("ErrorAlBorrar"), JOptionPane.WARNING_MESSAGE);
				}
				hayAlgunoBorrado = true;
			}
		}
		
		// With nothing selected and no cable given, no edit is posted and the menu, simulation and
		// view stay as they were.
		if (!hayAlgunoBorrado && cableABorrar == null) return;
		
		// A cable given to the constructor replaces what the edit records, cable and position 0.
		// This method does not take that cable out of the list itself.
		if (cableABorrar != null){
			cablesBorrados.clear();
			cablesBorrados.add(cableABorrar);
			posiciones.clear();
			posiciones.add(0);
		}
		
		UndoableEdit efectoDeLaAccion =
			new EfectoBorrarCable(circuito, cablesBorrados, posiciones);
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		aplicacion.desactivarOpcionesMenu();
		this.circuito.getAplicacion().setSimulando(false);
		circuito.repaint();
	}

}
