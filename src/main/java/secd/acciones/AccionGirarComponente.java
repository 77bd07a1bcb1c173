package secd.acciones;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Componente;

public class AccionGirarComponente extends AbstractAction {

	/*
	 * La action se encarga de girar los componentes seleccionados y redibujar sus conexiones.
	 * Si alguna conexión no puede redibujarse, se deshace el giro.
	 */

	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	AplicacionInterface aplicacion = null;

	public AccionGirarComponente (Circuito canvas, AplicacionInterface app) {

		circuito = canvas;
		aplicacion = app;

	}


	public void actionPerformed(ActionEvent e) {

		// Hay que cambiar las coordenadas de las patillas y redibujar la línea.
		Componente c;
		ArrayList<Componente> componentesGirados = new ArrayList<Componente>();
		boolean deshacer = false;
		// Every selected component is rotated and all of them go into one edit.
		for (int i=0;i<circuito.getComponentes().size();i++) {
			c = circuito.getComponentes().get(i);
			if(c.isSeleccionado()){
				c.girarComponente();
				
				// Siempre gira sobre el centro, por lo que actualizamos la posición de las patillas en función de éste.
				c.posicionarPatillas(c.getCentro());

				componentesGirados.add(c);
				// true means a connection could not be rerouted; the loop still rotates the rest.
				if (c.redibujarConexiones()){
					deshacer = true;
				}	
			}
		}
		// Posted even when nothing is selected, with an empty list.
		UndoableEdit efectoDeLaAccion =
			new EfectoGirarComponente(circuito, componentesGirados);
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		if (deshacer){
			// Posting first and then undoing through the manager reverts the whole batch, not only
			// the failing component.
			aplicacion.getUndoManager().undo();
		}
		circuito.repaint();
	}
	

}
