package secd.acciones;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

/**
 * Ends the drag of one component: snaps it to the grid, reroutes cables it blocks, then either
 * posts an undo edit or reverts through that same edit.
 */
public class AccionMoverComponente extends AbstractAction{
	private static final long serialVersionUID = 1L;
    Circuito circuito = null;
    AplicacionInterface aplicacion = null;
    Point posicionInicial = null;
    Componente componenteMoviendose; 
      
	public AccionMoverComponente(Circuito circuito, AplicacionInterface aplicacion, Point centroInicial, Componente c) { 		
		componenteMoviendose=c;
		posicionInicial = centroInicial;
		this.circuito = circuito;
		this.aplicacion = aplicacion;
	}

	public void actionPerformed(ActionEvent e) {
		boolean deshacer = false;
			// Only acts while the component is flagged as moving; the flag is cleared first so the
			// drop is handled once.
			if(this.componenteMoviendose.isMoviendose())
			{
	    		//se acabó de mover el componente cuyo origen es hasta donde está
	    		//el mouse
	    		this.componenteMoviendose.setMoviendose(false);
	    		//ajustar el componente en el grid si es necesario
	    		Point nuevaPosicion = this.circuito.redondearPunto(componenteMoviendose.getCentro());
	    		// The out-of-canvas test uses the unsnapped centre, before setCentro applies the
	    		// rounded one.
	    		if(this.circuito.caeFuera(componenteMoviendose)){
					deshacer =true;
				}
	    		componenteMoviendose.setCentro(nuevaPosicion);
	    		componenteMoviendose.posicionarPatillas(nuevaPosicion);
	    		

	    		//si no cambió de posición, no hay nada que recalcular
	    		if(posicionInicial.equals(nuevaPosicion))
	    		{
	    			circuito.repaint();
	    			return;
	    		}

	    		//si está dentro de los límites del canvas, se redibujan sus conexiones
	    		if (!deshacer)
	    			deshacer=componenteMoviendose.redibujarConexiones();
	    		ArrayList<Cable> cablesAfectados 	= new ArrayList<Cable>();
	    		UndoableEdit 		 efectoDeLaAccion	= new EfectoMoverComponente(this.circuito,this.componenteMoviendose,posicionInicial,nuevaPosicion,cablesAfectados);
				if (this.circuito.hayColisionComponentes(this.componenteMoviendose)==false){
					
					for (int i=this.circuito.getConexiones().size()-1;i>=0;i--)
					{
						Cable cable= this.circuito.getConexiones().get(i);	
						//Si el cable no es una conexión de ese componente y el cable esta en contacto con el componente
						if ((!cable.esConexionDe(this.componenteMoviendose)) && (this.componenteMoviendose.impidePasoCable(cable)==true))
						{
							this.circuito.borrarConexion(cable);
							// true means no route was found. The cable is put back, the move is
							// reverted, and the scan stops.
							if (cable.recalcularCamino(true)){
								cablesAfectados.add(cable);
								this.circuito.añadirConexion(cable);
								deshacer=true;
								break;
							}else{							
								cablesAfectados.add(cable);
								this.circuito.añadirConexion(cable);
							}// end if	
						}//end if
					}//end for
				}else{
					deshacer=true;
				}// end if and else			

				// The revert uses the edit's undo with cablesAfectados already filled. The warning
				// appears only if some cable was touched.
				if (deshacer){ //Se reestablecen los efectos ya que se ha deshecho el movimiento.
					if (cablesAfectados.size()!=0)
						JOptionPane.showMessageDialog((JFrame)aplicacion,
			    			    "No se puede colocar el componente en esa posición.\r\n"
			    			    +"Obstaculiza el paso de una conexión existente para la que no es posible encontrar una ruta alternativa.\r\n"
			    			    +"Por favor, coloque el componente en otro lugar.","Error al mover el componente.",JOptionPane.WARNING_MESSAGE);
					efectoDeLaAccion.undo();
					
				}else{	
		    		this.aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
				}// end if and else
			circuito.repaint();
			}
	} // end method
} // end class
