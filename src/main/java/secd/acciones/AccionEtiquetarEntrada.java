package secd.acciones;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.PuntoInterconexion;

public class AccionEtiquetarEntrada extends AbstractAction {

	/*
	 * Para poder deshacer la etiqueta añadida, creamos esta Action con el punto a etiquetar, 
	 * y la antigua y nueva etiqueta. Asigna la nueva etiqueta al componente, añade a la lista 
	 * de efectos un EfectoEtiquetarEntrada con la antigua y nueva etiqueta, y actualiza el dibujo
	 * del circuito.
	 */

	private static final long serialVersionUID = 1L;
	
	AplicacionInterface aplicacion;
	Circuito circuito;
	PuntoInterconexion punto = null; 
	String etiquetaVieja = null;
	String etiquetaNueva = null;
	
	public AccionEtiquetarEntrada (PuntoInterconexion p, String vieja, String nueva, 
			AplicacionInterface app, Circuito cir) {

		punto = p;
		etiquetaVieja = vieja;
		etiquetaNueva = nueva;
		aplicacion = app;
		circuito = cir;
	}

	/**
	 * The label is applied before the edit is posted. The edit receives the new label before the
	 * old one, matching its constructor order.
	 */
	public void actionPerformed(ActionEvent e) {
		
		punto.setEtiqueta(etiquetaNueva);
		UndoableEdit efectoDeLaAccion = new EfectoEtiquetarEntrada(circuito,
				punto, etiquetaNueva, etiquetaVieja);
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		circuito.repaint();
		
	}

}
