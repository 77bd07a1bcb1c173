package secd.acciones;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

// Clase a la que se le llama cuando se selecciona un componente o insercción de componentes
public class AccionSeleccionarComponente extends AbstractAction{
	private static final long serialVersionUID = 1L;
    Circuito circuito = null;
    AplicacionInterface aplicacion = null;
    Point punto = null;
    
	public AccionSeleccionarComponente(Circuito circuito, Point p_click, String anterior, AplicacionInterface aplicacion) { 
		this.circuito = circuito;
		this.aplicacion = aplicacion;
		this.punto = p_click;			
	}

	public void actionPerformed(ActionEvent e) { 
		//comprobar si se pulsó sobre algún componente o cable
		ArrayList<Componente> componentes=this.circuito.getComponentes();			
		ArrayList<Cable> conexiones = this.circuito.getConexiones();
		boolean hayAlguno=false;
		Componente c = null;
		// Neither loop stops at the first hit. Only whether anything lies under the click matters,
		// and the selection itself is not changed here.
		for (int i=0;i<componentes.size();i++)
		{
			c=componentes.get(i);
			if(c.contains(this.punto))
			{//hay al menos un componente 
				hayAlguno=true;
			}	
		}
		for (int i=0;i<conexiones.size();i++){
			Cable cable = conexiones.get(i);
			if (cable.contains(this.punto)==true){ // El clic también podía ser sobre cables
				hayAlguno=true;
			}// end if
		}
		if (hayAlguno){
			//activar las opciones del menú si se pulsó sobre algún elemento
			this.aplicacion.activarOpcionesMenu();
		}else{
			this.aplicacion.desactivarOpcionesMenu();
		}
		this.circuito.repaint();
	} // end method
} // end class
