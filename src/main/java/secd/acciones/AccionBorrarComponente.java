package secd.acciones;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

public class AccionBorrarComponente extends AbstractAction {

	/*
	 * La action se encarga de borrar los componentes seleccionados del ArrayList de componentes del circuito, y de llamar
	 * a las funciones que borran sus conexiones
	 */

	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	AplicacionInterface aplicacion = null;

	public AccionBorrarComponente (Circuito canvas, AplicacionInterface app) {

		circuito = canvas;
		aplicacion = app;

	}


	public void actionPerformed(ActionEvent e) {

		int i =0;
		boolean hayAlgunoBorrado = false;
		ArrayList<Integer> posiciones = new ArrayList<Integer>();
		ArrayList<Componente> componentesBorrados = new ArrayList<Componente>();
		ArrayList<Cable> conexionesBorradas = new ArrayList<Cable>();
		Componente c;
		// Walks backwards so removing index i does not shift unvisited entries. posiciones ends up
		// in descending order.
		for (i=circuito.getComponentes().size()-1;i>=0;i--) {
			c = circuito.getComponentes().get(i);
			if(c.isSeleccionado()){
				posiciones.add(i);
				componentesBorrados.add(c);
				// Marks the attached cables as deleted. They are taken out of the connection list
				// in the sweep below.
				c.borrarConexiones();
				circuito.getComponentes().remove(i);
				hayAlgunoBorrado = true;
			}
		}
		// With nothing selected, no undo edit is posted.
		if (!hayAlgunoBorrado)
			return;	
		
		//Recogemos todas las conexiones que hayan sido borradas
 		ArrayList<Cable> conexiones = circuito.getConexiones();
		// Removes each cable marked deleted and clears its flag, so undo can re-add it unmarked.
		// Walks backwards for the same index reason.
		int j = conexiones.size() - 1;
		while (j >= 0) {
			Cable cable = conexiones.get(j);
			if (cable.estaBorrado()) { // se borra y se guarda
				conexiones.remove(j);
				cable.setBorrado(false);
				conexionesBorradas.add(cable);
			}

			j--;
		}
		
		UndoableEdit efectoDeLaAccion =
			new EfectoBorrarComponente(circuito, componentesBorrados, posiciones, conexionesBorradas);
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		aplicacion.desactivarOpcionesMenu();
		circuito.repaint();
	}	
}
