package secd.acciones;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;

public class AccionInsertarCable extends AbstractAction {

	/*
	 * La action se encarga de añadir el Cable "conexion" al ArrayList "conexiones" del circuito,
	 * actualiza el dibujo del circuito y añade la posible acción de deshacer a la lista de acciones.
	 * (ese deshacer borrará la inserción del cable de la lista y del dibujo)
	 */

	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	Cable conexion = null;
	AplicacionInterface aplicacion = null;

	public AccionInsertarCable (Circuito canvas, Cable c, AplicacionInterface app) {

		circuito = canvas;
		conexion = c;
		aplicacion = app;
	}

	public void actionPerformed(ActionEvent e) {

		// Conexión rechazada: crearNuevoCable ya avisó al usuario y no hay nada que insertar.
		if (conexion == null)
			return;
		// Para poder deshacer esta action, borraremos el cable insertado,
		// y al rehacerla volverá a esta posición en el ArrayList
		int posicion = circuito.getNumeroConexiones();

		UndoableEdit efectoDeLaAccion =
			new EfectoInsertarCable(circuito, conexion, posicion);
		
		circuito.añadirConexion(conexion);
		this.circuito.getAplicacion().setSimulando(false);
		circuito.repaint();
		// Posted only after the cable is in place and the simulation is stopped.
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
	}

}
