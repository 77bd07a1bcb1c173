package secd.acciones;

import java.awt.Point;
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
import secd.utilidades.Portapapeles;

public class AccionPegar extends AbstractAction{
	private static final long serialVersionUID = 1L;
    Circuito circuito = null;
    AplicacionInterface aplicacion = null;
    Point puntoDestino = null;
    Portapapeles elementosCopiados;
    /**
     * Static, so shared by every paste: labels for pasted interconnection points, read by the
     * index of the pasted component.
     */
    static ArrayList<String> etiquetas = new ArrayList<String>();
    
    public static void borraEtiquetas(){
    	etiquetas.clear();
    }
    
    public static void pegaEtiqueta(String etiqueta){
    	etiquetas.add(etiqueta);
    }
        
	public AccionPegar(Circuito circuito, AplicacionInterface aplicacion, Portapapeles elementosCopiados, Point punto) { 
		this.elementosCopiados = elementosCopiados;
		this.circuito = circuito;
		// The destination is snapped to the grid once, at construction.
		this.puntoDestino = this.circuito.redondearPunto(punto);
		this.aplicacion = aplicacion;				
	}

	public void actionPerformed(ActionEvent e)
	{
		if (this.elementosCopiados!=null)
		{
			boolean deshacer=false;	
			ArrayList<Componente> nuevosElementos = this.elementosCopiados.getCopiaElementosTrasladados(puntoDestino);
			//evitar copiar componentes sobre otros
			for (int i=0;i<nuevosElementos.size();i++){
				Componente c = nuevosElementos.get(i);
				// Stops at the first collision, so the message is shown only once.
				if (this.circuito.hayColisionComponentes(c)){
					deshacer = true;
					JOptionPane.showMessageDialog((JFrame)this.aplicacion,
							Idioma.getString("ErrorAlPegar"),
							"Error",JOptionPane.WARNING_MESSAGE);
					break;
				}
			}
			
			ArrayList<Cable> nuevasConexiones = new ArrayList<Cable>();
			ArrayList<Cable> cablesAfectados = new ArrayList<Cable>();
			if (deshacer==false){
				Componente componente;
				Point centroComponente;
				boolean caeFuera=false;		
				int anchoCircuito = this.circuito.getWidth();
				int altoCircuito = this.circuito.getHeight();
				for (int i=0;i<nuevosElementos.size();i++){
					componente = nuevosElementos.get(i);
					centroComponente = componente.getCentro();
					// The centre must lie strictly inside the canvas, with y above 25. Example: a
					// centre at (10,25) counts as outside.
					if (centroComponente.getX()>=anchoCircuito || centroComponente.getY()>=altoCircuito ||
							centroComponente.getX()<=0 || centroComponente.getY()<=25){
						caeFuera=true;
					}// end if
					if (componente instanceof PuntoInterconexion){		
						((PuntoInterconexion)componente).setEtiqueta(etiquetas.get(i));
					}

				}
				if (caeFuera){ // El canvas no admite componentes por fuera de sus límites, se muestra un mensaje informándolo a usuario
					Dialogo.mostrarMensajeError((Aplicacion)this.aplicacion, Idioma.getString("ComponentesFuera"), Idioma.getString("Error"));
					// Returns before anything is added to the circuit, and no edit has been built
					// yet.
					return;// No se debe deshacer ya que no se llama a postEdit
				}else{				
					this.circuito.añadirComponentes(nuevosElementos);		
					nuevasConexiones = this.elementosCopiados.getCopiaConexionesTrasladadas(nuevosElementos, puntoDestino);				
					// Fewer copied cables than in the clipboard means some could not be rebuilt,
					// so the paste is reverted.
					if (nuevasConexiones.size()<this.elementosCopiados.getConexiones().size()){
						JOptionPane.showMessageDialog((JFrame)this.aplicacion,
								Idioma.getString("ErrorAlPegar2"),
								"Error",JOptionPane.WARNING_MESSAGE);
						deshacer=true;
					}
				}
				this.circuito.getAplicacion().setSimulando(false);
			}// end if choca un componente

			if (deshacer==false){
				for (int i=this.circuito.getConexiones().size()-1;i>=0;i--)
				{
					Cable cable= this.circuito.getConexiones().get(i);
					for (int j=0;j<nuevosElementos.size();j++){ // Necesario para comprobar con todos los componentes del grupo
						//Debería hacerse de una forma mas eficiente pidiendo los repetidos pero la corrección es prioritaria aquí
						Componente componente = nuevosElementos.get(j);
						//Si el cable no es una conexión de ese componente y el cable esta en contacto con el componente
						if ((!cable.esConexionDe(componente)) && (componente.impidePasoCable(cable)==true))
						{
							this.circuito.borrarConexion(cable);
							cablesAfectados.add(cable);
							if (cable.recalcularCamino(true)){
								this.circuito.añadirConexion(cable);
								deshacer=true;
								break;
							}else{
								this.circuito.añadirConexion(cable);
							}// end if							
						}//end if
					}// end for
				}//end for
			}// end if and if
			

			// Built on both paths: posted on success, or used to revert on failure.
			UndoableEdit  efectoDeLaAccion = new EfectoPegar(this.circuito,nuevosElementos,nuevasConexiones,cablesAfectados);
			if (deshacer==false)
			{
				this.aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
				//debemos deseleccionar todo del portapapeles;
				ArrayList<Componente> elementosAntiguos = this.elementosCopiados.getComponentes();
				ArrayList<Cable> 	cablesAntiguos = this.elementosCopiados.getConexiones();
				for (int i=0; i< elementosAntiguos.size(); i++)
				{
					Componente c= elementosAntiguos.get(i);
					c.setSeleccionado(false);//deseleccionado
				}
				for (int i=0; i< cablesAntiguos.size(); i++)
				{
					Cable c= cablesAntiguos.get(i);
					c.setSeleccionado(false);//deseleccionado
				}

				//se dejan en el clipboard deselecconados
				//hay que desseleccionar todo en el canvas
				this.circuito.deseleccionarTodosLosComponentes(null,null);
				
				for (int i=0; i< nuevosElementos.size(); i++)
				{
					Componente c= nuevosElementos.get(i);
					c.setSeleccionado(true);//seleccionado
				}
				for (int i=0; i< nuevasConexiones.size(); i++)
				{
					Cable c= nuevasConexiones.get(i);
					c.setSeleccionado(true);//seleccionado
				}
							this.circuito.setAcaboDePegar(true);
				this.aplicacion.activarOpcionesMenu();
			}else{
				efectoDeLaAccion.undo();
			}
	        this.circuito.repaint(); 
		}//end if
	}//end method
	
}
