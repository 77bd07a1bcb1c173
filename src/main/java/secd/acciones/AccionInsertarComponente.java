package secd.acciones;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.Idioma;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Dialogo;

public class AccionInsertarComponente extends AbstractAction {

	/*
	 * La action se encarga de añadir el componente "componente" al ArrayList de componentes del
	 * circuito, actualiza el dibujo del circuito y añade la posible acción de deshacer a la lista
	 * de acciones. (ese deshacer borrará la inserción del componente de la lista y del dibujo)
	 */

	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	Componente componente = null;
	AplicacionInterface aplicacion = null;
	/*
	 * Si se ha abierto un fichero correcto comprobaremos sin mostrar mensajes de aviso que todas las
	 * inserciones de componentes se han realizado correctamente
	 */
	boolean modoSilencio = false;

	public AccionInsertarComponente (Circuito canvas, Componente c, AplicacionInterface app) {

		circuito = canvas;
		componente = c;
		aplicacion = app;
		this.modoSilencio = false;
	}
	
	public AccionInsertarComponente (Circuito canvas, Componente c, AplicacionInterface app, boolean modoSilencio) {
		this(canvas, c, app);
		this.modoSilencio = modoSilencio;
	}

	public void actionPerformed(ActionEvent e) {

		// Para poder deshacer esta action, borraremos el componente insertado,
		// es decir, borraremos el componente que tenga ese número como posición en el ArrayList
		int posicion = circuito.getNumeroElementos();
		boolean deshacer = false;
		boolean demasiadoCerca = false;
		int i=0;
		// Handed to the edit empty and filled below with every cable whose route changes.
		ArrayList<Cable> cablesAfectados = new ArrayList<Cable>();
		
		UndoableEdit efectoDeLaAccion =
			new EfectoInsertarComponente(circuito, componente, posicion, cablesAfectados);
		
		//No permitimos que haya componentes fuera del área visible
		boolean fuera = circuito.caeFuera(componente);
		// Checked before adding, so there is nothing to undo. This error is shown even in silent
		// mode.
		if (fuera) {
			Dialogo.mostrarMensajeError((Aplicacion) aplicacion, Idioma.getString("ComponentesFuera"), Idioma.getString("Error"));
			// A failed placement of an interconnection point is reported to the application on
			// every failure path.
			if (componente instanceof PuntoInterconexion) {
				((Aplicacion) aplicacion).hayErrorAlColocarPunto();
			}
			return;
		}
		//En principio, se puede añadir el nuevo componente.
		circuito.añadirComponente(componente);
		// Según la posición del componente en el circuito, le determinamos las patillas.
		componente.posicionarPatillas(componente.getCentro());
		
		// Luego se comprueba si la posición escogida por el usuario es válida.
		// La válida será aquella en la que no se obstaculice el paso de una conexión existente
		//			o si se hace, pueda reubicarse la conexión que molesta.

		//Comprobamos que no choque con otros componentes
		demasiadoCerca = circuito.hayColisionComponentes (componente);
		
		//Esta condición recoge si se ha insertado muy cerca de otros componentes, o si no se ha podido insertar por otros motivos.
		if (demasiadoCerca) {
			//Como hay colisión con algún componente de ese conjunto, no lo insertamos.
			if (!modoSilencio){
				// Only this warning is suppressed in silent mode.
				JOptionPane.showMessageDialog((JFrame) aplicacion, Idioma.getString("PosicionComponente"), Idioma.getString("ErrorInsertarComponente"), JOptionPane.WARNING_MESSAGE);
			}
			if (componente instanceof PuntoInterconexion){
				((Aplicacion)aplicacion).hayErrorAlColocarPunto();
			}	
			// Undone directly without posting, which removes the added component and leaves the
			// history unchanged.
			efectoDeLaAccion.undo();
		} else {
			//Hay que calcular cuál es la mejor ruta, dado que el nuevo componente puede afectar otras líneas
			
			//Buscamos qué líneas cruzan el camino por el que irá la nueva componente;
			Cable cable;
			// Walks from the end. Each blocking cable is removed and added back during the walk.
			for (i=circuito.getConexiones().size()-1;i>=0;i--) {
				cable = circuito.getConexiones().get(i);
				if (componente.impidePasoCable(cable)){
					//Borramos el cable, para que no interfiera en la búsqueda de rutas.
					circuito.borrarConexion(cable);
					/*
					 * Redibujamos la ruta del cable actual, indicando al método que este cable es susceptible de tener
					 * nuevas vías por las que pasar.
					 */
					if(cable.recalcularCamino(true)){ // hemos tratado de evitar el componente y no hay otro camino
						//NO ENCUENTRA CAMINO: ESCOGEMOS LO PRIMERO QUE ENCUENTRA Y DESHACEMOS.
						cablesAfectados.add(cable);
						
						//Volvemos añadir el cable, con ruta errónea pero .. ¿que más da? Vamos a deshacer.
						circuito.añadirConexion(cable);
						deshacer = true;
						// Stops at the first cable that cannot be routed. Cables rerouted earlier
						// are already in cablesAfectados.
						break;
					}else{
						//Grabamos el efecto correspondiente, ahora que sabemos qué cables recalculan su ruta en caso de deshacer
						cablesAfectados.add(cable);
						//YA TENEMOS LA MEJOR POSIBLE DE TODAS. La grabamos.
						
						//Volvemos añadir el cable, con la ruta correcta
						circuito.añadirConexion(cable);
					}
				}	
			}
			//Ya hemos validado si la ruta que había es viable o no.
			if (deshacer){
				//No ha sido posible encontrar una ruta válida.
				JOptionPane.showMessageDialog((JFrame) aplicacion, "No se puede insertar el nuevo componente en esa posición.\r\n" +
						"Obstaculiza el paso de una conexión existente para la que no es posible encontrar una ruta alternativa.\r\n" +
						"Por favor, inserte el componente en otro lugar." , "Error al insertar el nuevo componente.", JOptionPane.WARNING_MESSAGE);
				if (componente instanceof PuntoInterconexion){
					((Aplicacion)aplicacion).hayErrorAlColocarPunto();
				}	
				// Not posted, so the failed insertion never reaches the undo history.
				efectoDeLaAccion.undo();
			} else {
				// Posted only when every blocking cable was rerouted.
				aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
			}
		}
		circuito.repaint();
	}

}
