/*
 * Shows a modal dialog that turns the current circuit into a reusable component whose pins are the
 * circuit's input and output interconnection points. The labels of those points start in a
 * candidate list, and the user moves each one to the top, bottom, left or right list and reorders
 * it there. An inner canvas reads the same five list models and the name field on every paint,
 * redrawing the box with its pins after each button action or keystroke. Accepting needs an empty
 * candidate list and a valid name, then configurarPatillasMacro writes a side, an index and an
 * offset into each point, and añadirComponenteDefinido reads those back to register the component
 * with the circuit.
 */
package secd;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Dialogo;
import secd.utilidades.Distancia;

public class FormularioMacro extends JDialog implements ActionListener,KeyListener,WindowListener
{
	
	/**
	 * Draws the preview box straight from the outer dialog's list models and name field, so it
	 * holds no copy of the pin layout; its size fields are refreshed on each paint and later read
	 * by the dialog.
	 */
	class CanvasPreview extends Canvas
	{
		private static final long serialVersionUID = 1L;
		private int anchoDibujo;
		private int altoDibujo;
		/**
		 * Length of each pin stub and inset of the first pin from the box corner;
		 * configurarPatillasMacro uses a literal 10 in the same roles, so the two must stay equal.
		 */
		private int borde=10;
		/**
		 * Pixel step between neighbouring pins; configurarPatillasMacro reads this field directly,
		 * so the stored offsets follow the same spacing as the drawing.
		 */
		private int separacionPatillas=20;
		/**
		 * Set at the start of each paint from the current canvas size; every pin-drawing helper
		 * reads it, so it must be set before they run.
		 */
		private Point centro;
		
	
		
		/**
		 * Height comes from the larger of the left and right pin counts, width from the larger of
		 * the top and bottom counts, each at least 1; called only from paint.
		 */
		private void calcularDimensionesComponente()
		{
			int maxAlto;
			
			/*Altura del componente: numero de patillas=max entre num elementos de la izquierda y num elementos en la derecha*/
			maxAlto=datosIzquierda.getSize();
			int numPatillasOtroLado=datosDerecha.getSize();
			
			if (numPatillasOtroLado>maxAlto)
			{
				maxAlto=numPatillasOtroLado;
			}
			
			/*Control de bug, cuando no hya nada en la izquierda ni en la derecha*/
			if (maxAlto==0)
			{
				maxAlto=1;
			}
			
			
			int maxAncho;
			
			/*Ancho del componente: numero de patillas=max entre num elementos de arriba y num elementos de abajo*/
			maxAncho=datosArriba.getSize();
			numPatillasOtroLado=datosAbajo.getSize();
			
			if (numPatillasOtroLado>maxAncho)
			{
				maxAncho=numPatillasOtroLado;
			}
			
			/*Control de bug, cuando no hya nada arriba ni abajo*/
			if (maxAncho==0)
			{
				maxAncho=1;
			}
			
			// With an even spacing this equals count times spacing; for 3 top pins, (3-1)*20 +
			// 2*20/2 = 60 pixels.
			anchoDibujo=((maxAncho-1)*separacionPatillas)+(2*separacionPatillas/2);
			
			// Measures the component name with the canvas's own graphics context, which paint has
			// made displayable.
			Graphics grafico=this.getGraphics();
			int anchoTexto=grafico.getFontMetrics().stringWidth(editNombreComponente.getText());
			grafico.dispose();
			
			// Widens the box one pin slot at a time until the name fits; a 75-pixel name with 2
			// pins goes 40, 60, 80, so the stored width stays a multiple of the spacing.
			while (anchoDibujo<anchoTexto)
			{
				maxAncho=maxAncho+1;
				anchoDibujo=((maxAncho-1)*separacionPatillas)+(2*separacionPatillas/2);
			}
			
			// The height is never widened for the name text.
			altoDibujo=((maxAlto-1)*separacionPatillas)+(2*separacionPatillas/2);
		}
		
		/**
		 * Puts pins on the bottom edge from left to right, each stub running downward for borde
		 * pixels with its label written vertically below it, 7 pixels left of the stub.
		 */
		private void dibujarPatillasAbajo(Graphics g)
		{
			String nombre;
			Point p=new Point();
			int x;
			int y;
			// The first pin sits borde pixels right of the left edge, which matches the
			// 10-(ancho/2) offset given to bottom pins in configurarPatillasMacro.
			p.x=centro.x-(anchoDibujo/2)+borde;
			p.y=centro.y+(altoDibujo/2);
			for (int i=0;i<datosAbajo.getSize();i++)
			{
				g.drawLine(p.x,p.y,p.x,p.y+borde);
				nombre=datosAbajo.getElementAt(i);
				x=p.x-7;
				y=p.y+3;
				this.imprimirTextoVertical(nombre, x, y, g);
				p.x=p.x+separacionPatillas;
			}
			
		}
		
		/**
		 * Puts pins on the top edge, each stub starting borde pixels above the box and ending on
		 * the top edge, with its vertical label placed above the stub.
		 */
		private void dibujarPatillasArriba(Graphics g)
		{
			String nombre;
			Point p=new Point();
			int x;
			int y;
			p.x=centro.x-(anchoDibujo/2)+borde;
			p.y=centro.y-(altoDibujo/2)-borde;
			FontMetrics fontMetrics=g.getFontMetrics();
			
			for (int i=0;i<datosArriba.getSize();i++)
			{
				g.drawLine(p.x,p.y,p.x,p.y+borde);
				nombre=datosArriba.getElementAt(i);
				
				x=p.x-7;
				y=p.y+borde;
				// Lifts the label start by its full stacked height, using the same
				// two-thirds-of-line step as imprimirTextoVertical, plus 5 pixels; for 3 letters
				// with line height 12 that is 3*8+5 = 29 above the stub's lower end.
				y=y-(int) (nombre.length()*(fontMetrics.getHeight()*2.0/3.0))-5;
				this.imprimirTextoVertical(nombre, x, y, g);
				
				p.x=p.x+separacionPatillas;
			}
			
		}
		
		/**
		 * Puts pins on the right edge from top to bottom, each a horizontal stub going outward,
		 * with its label starting 3 pixels past the edge and raised slightly above the stub.
		 */
		private void dibujarPatillasDerecha(Graphics g)
		{

			String nombre;
			Point p=new Point();
			
			// First pin sits borde pixels below the top edge, matching the -(alto/2)+10 offset
			// used for side pins.
			p.x=centro.x+(anchoDibujo/2);
			p.y=centro.y-(altoDibujo/2)+borde;
			FontMetrics fontMetrics=g.getFontMetrics();
			for (int i=0;i<datosDerecha.getSize();i++)
			{
				g.drawLine(p.x,p.y,p.x+borde,p.y);
				nombre=datosDerecha.getElementAt(i);
				int height=fontMetrics.getAscent();
				g.drawString(nombre, p.x+3,p.y+(height/4)-5);
				p.y=p.y+separacionPatillas;
			}
		}

		/**
		 * Puts pins on the left edge from top to bottom; each stub spans the borde pixels left of
		 * the box, and its label is right-aligned to end at the box edge.
		 */
		private void dibujarPatillasIzquierda(Graphics g)
		{
			String nombre;
			Point p=new Point();
			p.x=centro.x-(anchoDibujo/2)-borde;
			p.y=centro.y-(altoDibujo/2)+borde;
			FontMetrics fontMetrics=g.getFontMetrics();
			for (int i=0;i<datosIzquierda.getSize();i++)
			{
				g.drawLine(p.x,p.y,p.x+borde,p.y);
				nombre=datosIzquierda.getElementAt(i);
				int width=fontMetrics.stringWidth(nombre);
				int height=fontMetrics.getAscent();
				
				g.drawString(nombre, p.x+borde-width,p.y+(height/4)-5);
				p.y=p.y+separacionPatillas;
			}
		}
		

		public int getAltoDibujo()
		{
			return altoDibujo;
		}
		public int getAnchoDibujo()
		{
			return anchoDibujo;
		}
		/**
		 * Centre of the canvas's current size, rounded down by integer division.
		 */
		private Point getCentro()
		{
			Point p=new Point();
			p.x=this.getSize().width/2;
			p.y=this.getSize().height/2;
			return p;
		}
		
		
		
		/**
		 * Writes one character per drawString, stepping down two thirds of the line height before
		 * each one, so the first baseline is already one step below origenY; an empty string draws
		 * nothing.
		 */
		private void imprimirTextoVertical(String texto,int origenX,int origenY,Graphics g)
		{
			String letra="";
			int offset=0;
			FontMetrics fontMetrics=g.getFontMetrics();
			for (int i=0;i<texto.length();i++)
			{
				// The cast runs on the running total each time, so with line height 13 the offsets
				// come out 8, 16, 24 rather than drifting.
				offset=(int) (offset+fontMetrics.getHeight()*2.0/3.0);
				letra=""+texto.charAt(i);
				
				g.drawString(letra, origenX, origenY+offset);
				
			}
		}
		
		/**
		 * Clears the canvas to white with a grey frame, switches to a 10-point plain font, then
		 * recomputes centre and box size on every call so list changes and name edits appear at
		 * once.
		 */
		public void paint(Graphics g)
		{
			super.paint(g);
			g.setColor(Color.WHITE);
	
			Rectangle rect=this.getBounds();
			g.setColor(Color.white);
			g.fillRect(0,0,(int)rect.getWidth(),(int)rect.getHeight());
			g.setColor(Color.gray);
			g.drawRect(1,1,(int)rect.getWidth()-2,(int)rect.getHeight()-2);
			g.setColor(Color.black);
			centro=this.getCentro();
			Font font=new Font(g.getFont().getName(),Font.PLAIN,10);
			g.setFont(font);
			FontMetrics fontMetrics=g.getFontMetrics();
	    	int width=fontMetrics.stringWidth(editNombreComponente.getText());
	    	int height=fontMetrics.getAscent();
	    	// Must run before the rectangle and the pin helpers, which all read anchoDibujo and
	    	// altoDibujo.
	    	this.calcularDimensionesComponente();
	    	// The ascent/4 term roughly centres the name vertically around the box centre.
	    	g.drawString(editNombreComponente.getText(),centro.x-(width/2),centro.y+(height/4));
	    	g.drawRect(centro.x-(anchoDibujo/2),centro.y-(altoDibujo/2),anchoDibujo,altoDibujo);
	    	this.dibujarPatillasIzquierda(g);
	    	this.dibujarPatillasDerecha(g);
	    
	    	this.dibujarPatillasArriba(g);
	    	this.dibujarPatillasAbajo(g);
		}
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Circuit being turned into a component: it supplies the points, the default name and the
	 * owner window, and receives the finished definition.
	 */
	private Circuito circuito;
	/**
	 * Maps each label to its point, filled in iniciarComponentes; the list models hold only
	 * labels, so every lookup goes through here, and two points with the same label leave only the
	 * later one in the map.
	 */
	private Hashtable<String,PuntoInterconexion> patillas;
	private JTextField editNombreComponente;
	private CanvasPreview canvasComponente;
	private JList<String> listaAbajo; 
	private JList<String> listaArriba;
	private JList<String> listaCandidatos;
	private JList<String> listaDerecha;
	private JList<String> listaIzquierda;
	private JScrollPane listScrollerAbajo;
	private JScrollPane listScrollerArriba;
	private JScrollPane listScrollerIzquierda;
	private JScrollPane listScrollerDerecha;
	private JScrollPane listScrollerCandidatos;
	/**
	 * List models shared with the canvas; every label sits in exactly one of these five at a time,
	 * because each action removes it from one model before adding it to another.
	 */
	private DefaultListModel<String> datosAbajo; 
	private DefaultListModel<String> datosArriba;
	private DefaultListModel<String> datosCandidatos;
	private DefaultListModel<String> datosDerecha;
	private DefaultListModel<String> datosIzquierda;
	private JButton botonArriba;
	private JButton botonAbajo; 
	private JButton botonIzquierda; 
	private JButton botonDerecha;
	private JButton botonArribaSup;
	private JButton botonArribaSubir;
	private JButton botonArribaBajar;
	
	private JButton botonAbajoSup; 
	private JButton botonAbajoSubir;
	private JButton botonAbajoBajar;
	
	private JButton botonIzquierdaSup; 
	private JButton botonIzquierdaSubir;
	private JButton botonIzquierdaBajar;
	
	private JButton botonDerechaSup;
	private JButton botonDerechaSubir;
	private JButton botonDerechaBajar;
	
	private JButton botonOK;
	private JButton botonCancel;
	
	
	/**
	 * The owner window is cast to JFrame and the dialog is modal; the whole interface is built
	 * here, but showing it is left to the caller.
	 */
	public FormularioMacro(Circuito cir) 
	{
     	super((JFrame)cir.getAplicacion(),"",true);
     	circuito=cir;
     	this.iniciarInterfazGrafica();   
     	
	}
	
	/**
	 * Checks run in order: unplaced candidates first, then the name; any exception from the name
	 * check is shown as a warning. The dialog closes only when both pass.
	 */
	private void accionAceptar()
	{
		String nombreComponente=editNombreComponente.getText();
		
		if (datosCandidatos.getSize()>0)
		{
			Dialogo.mostrarMensajeAviso(this, Idioma.getString("ColocarTodos"), Idioma.getString("FaltanESUbicar"));
			return;
		}
		
		
		try
		{
			if (!this.esNombreCorrecto(nombreComponente))
			{
				return;
			}
		}
		catch (Exception e)
		{
			Dialogo.mostrarMensajeAviso(this, e.getMessage(), "Error");
			return;
		}
		// Must come first: añadirComponenteDefinido reads the offsets and numbers that this call
		// stores in each point.
		this.configurarPatillasMacro();
		this.añadirComponenteDefinido();
			
		this.dispose();
	}
	
	/**
	 * Swaps the selected label with the one after it and keeps it selected; nothing happens with
	 * no selection or on the last item.
	 */
	private void accionBajarEnLista(JList<String> lista,DefaultListModel<String> datos)
	{
		int indice=lista.getSelectedIndex();
		if ((indice<(datos.size()-1)) && (indice!=-1))
		{
			String objeto=datos.getElementAt(indice);
			datos.remove(indice);
			datos.insertElementAt(objeto,(indice+1));
			lista.setSelectedIndex(indice+1);
			
			
		}
	}
	
	/**
	 * Sends the selected label back to the end of the candidate list, so it has to be placed again
	 * before accepting.
	 */
	private void accionBorrarEnLista(JList<String> lista,DefaultListModel<String> datos)
	{
		int indice=lista.getSelectedIndex();
		if (indice!=-1)
		{
			String objeto=datos.getElementAt(indice);
			datos.remove(indice);
			datosCandidatos.addElement(objeto);
		}
	}
	
	/**
	 * Moves the selected candidate to the end of the side list named by the action command, then
	 * selects the first remaining candidate so repeated clicks keep placing points.
	 */
	private void accionInsertarEnPosicion(ActionEvent e)
	{
		int indiceCandidato=listaCandidatos.getSelectedIndex();
		if (indiceCandidato!=-1)
		{
			String objetoCandidato=datosCandidatos.getElementAt(indiceCandidato);
			datosCandidatos.remove(indiceCandidato);
			if (e.getActionCommand().equals("Arriba"))
			{
				datosArriba.addElement(objetoCandidato);
			}
			else 
			{
				if (e.getActionCommand().equals("Abajo"))
				{
					datosAbajo.addElement(objetoCandidato);
				}
				else
				{
					if (e.getActionCommand().equals("Izquierda"))
					{
						datosIzquierda.addElement(objetoCandidato);
					}
					else
					{
						if (e.getActionCommand().equals("Derecha"))
						{
							datosDerecha.addElement(objetoCandidato);
						}
					}
				}
			}
			if (datosCandidatos.size()>0)
			{
				listaCandidatos.setSelectedIndex(0);
			}
			
		}
	}
	
	/**
	 * Swaps the selected label with the one before it and keeps it selected; index 0 or no
	 * selection does nothing.
	 */
	private void accionSubirEnLista(JList<String> lista,DefaultListModel<String> datos)
	{
		int indice=lista.getSelectedIndex();
		if (indice>=1)
		{
			String objeto=datos.getElementAt(indice);
			datos.remove(indice);
			datos.insertElementAt(objeto,(indice-1));
			lista.setSelectedIndex(indice-1);
		}
	}
	
	/**
	 * Routes every button by its action command; all paths end in a preview repaint except a
	 * confirmed cancel and Aceptar, which return early.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Scrolling the candidates to the top matches the reselection of index 0 after an insert.
		listScrollerCandidatos.getVerticalScrollBar().setValue(0);
		
		if (e.getActionCommand().equals("Arriba") ||  
			e.getActionCommand().equals("Izquierda") ||		
			e.getActionCommand().equals("Derecha") ||
			e.getActionCommand().equals("Abajo"))  
		{
			this.accionInsertarEnPosicion(e);
		}
		else if (e.getActionCommand().equals("botonArribaSup"))
		{
			this.accionBorrarEnLista(listaArriba,datosArriba);
		}
		else if (e.getActionCommand().equals("botonArribaSubir"))
		{
			this.accionSubirEnLista(listaArriba,datosArriba);
		}
		else if (e.getActionCommand().equals("botonArribaBajar"))
		{
			this.accionBajarEnLista(listaArriba, datosArriba);
		}
		else if (e.getActionCommand().equals("botonAbajoSup"))
		{
			this.accionBorrarEnLista(listaAbajo,datosAbajo);
		}
		else if (e.getActionCommand().equals("botonAbajoSubir"))
		{
			this.accionSubirEnLista(listaAbajo, datosAbajo);
		}
		else if (e.getActionCommand().equals("botonAbajoBajar"))
		{
			this.accionBajarEnLista(listaAbajo, datosAbajo);
		}
		else if (e.getActionCommand().equals("botonIzquierdaSup"))
		{
			this.accionBorrarEnLista(listaIzquierda,datosIzquierda);
		}
		else if (e.getActionCommand().equals("botonIzquierdaSubir"))
		{
			this.accionSubirEnLista(listaIzquierda,datosIzquierda);
		}
		else if (e.getActionCommand().equals("botonIzquierdaBajar"))
		{
			this.accionBajarEnLista(listaIzquierda, datosIzquierda);
		}
		else if (e.getActionCommand().equals("botonDerechaSup"))
		{
			this.accionBorrarEnLista(listaDerecha,datosDerecha);
		}
		else if (e.getActionCommand().equals("botonDerechaSubir"))
		{
			this.accionSubirEnLista(listaDerecha,datosDerecha);
		}
		else if (e.getActionCommand().equals("botonDerechaBajar"))
		{
			this.accionBajarEnLista(listaDerecha,datosDerecha);
		}
		else if (e.getActionCommand().equals("Cancelar"))
		{
			// Same confirmation as windowClosing; answering no falls through to the repaint and
			// leaves the dialog open.
			int opcion=JOptionPane.showConfirmDialog(this,Idioma.getString("MensajeCancelar"),Idioma.getString("CancelarCreacion"),JOptionPane.YES_NO_OPTION);
			
			if (opcion==JOptionPane.YES_OPTION)
			{
				this.dispose();
				return;
			}
		}
		else if (e.getActionCommand().equals("Aceptar"))
		{
			this.accionAceptar();
			return;
		}
		canvasComponente.repaint();
	}
	
	
	
	/**
	 * Walks the sides in the order left, bottom, top, right, the same order
	 * configurarPatillasMacro numbered them in, so each list position equals the point's stored
	 * index; left input A and output B plus bottom input C give inputs [A, C] with A→0 and C→1,
	 * and outputs [B] with B→0.
	 */
	private void añadirComponenteDefinido()
	{
		ArrayList<Distancia> posicionesEntradas=new ArrayList<Distancia>();
		ArrayList<Distancia> posicionesSalidas=new ArrayList<Distancia>();
		Hashtable<String,Integer> mapeoEntradas=new Hashtable<String,Integer>();
		Hashtable<String,Integer> mapeoSalidas=new Hashtable<String,Integer>();		
		PuntoInterconexion patilla;
		for (int i=0;i<datosIzquierda.size();i++)
		{
			patilla=patillas.get(datosIzquierda.getElementAt(i));
			this.insertarPatilla(patilla, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}
		
		for (int i=0;i<datosAbajo.size();i++)
		{
			patilla=patillas.get(datosAbajo.getElementAt(i));
			this.insertarPatilla(patilla, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}
		
		for (int i=0;i<datosArriba.size();i++)
		{
			patilla=patillas.get(datosArriba.getElementAt(i));
			this.insertarPatilla(patilla, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}
		
		for (int i=0;i<datosDerecha.size();i++)
		{
			patilla=patillas.get(datosDerecha.getElementAt(i));
			this.insertarPatilla(patilla, posicionesEntradas, posicionesSalidas, mapeoEntradas, mapeoSalidas);
		}
		// Passes the box size from the canvas's last paint, the same size the offsets were
		// computed from.
		circuito.añadirComponenteDefinido(editNombreComponente.getText(),canvasComponente.getAnchoDibujo(),canvasComponente.getAltoDibujo(),posicionesEntradas,posicionesSalidas,mapeoEntradas,mapeoSalidas);
	}
	
	/**
	 * Numbers inputs and outputs in separate counters across the sides in left, bottom, top, right
	 * order, and gives each point the offset of its stub's outer end relative to the box centre.
	 */
	private void configurarPatillasMacro()
	{
		PuntoInterconexion patilla;
		int numeroEntrada=0;
		int numeroSalida=0;
		// Reads the inner class's private field, allowed within the enclosing class, so pin
		// spacing has one source.
		int separacionPatillas=canvasComponente.separacionPatillas;
		
		int anchoDibujo=canvasComponente.getAnchoDibujo();
		int altoDibujo=canvasComponente.getAltoDibujo(); 
		// Left pins: for a 60 by 40 box the first lands at (-40, -10) and the next at (-40, 10).
		Distancia distancia=new Distancia(-10-(anchoDibujo/2),-(altoDibujo/2)+10);
		for (int i=0;i<datosIzquierda.size();i++)
		{
			patilla=patillas.get(datosIzquierda.getElementAt(i));
			if (patilla.esEntrada())
			{
				patilla.setCargarComoEntrada("izquierda");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			}
			else if (patilla.esSalida())
			{
				patilla.setCargarComoSalida("izquierda");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			// A fresh object is made before stepping, so the Distancia handed to the previous
			// point is never changed afterwards.
			distancia=new Distancia(distancia.x,distancia.y);
			distancia.y=distancia.y+separacionPatillas;
		}
		// Bottom pins start 10 right of the left edge, 10 below the box, stepping rightward.
		distancia=new Distancia(10-(anchoDibujo/2),(altoDibujo/2)+10);
		for (int i=0;i<datosAbajo.size();i++)
		{
			patilla=patillas.get(datosAbajo.getElementAt(i));
			if (patilla.esEntrada())
			{
				patilla.setCargarComoEntrada("abajo");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			}
			else if (patilla.esSalida())
			{
				patilla.setCargarComoSalida("abajo");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			distancia=new Distancia(distancia.x,distancia.y);
			distancia.x=distancia.x+separacionPatillas;
		}
		// Top pins start at the same x, 10 above the box, stepping rightward.
		distancia=new Distancia(10-(anchoDibujo/2),-(altoDibujo/2)-10);
		for (int i=0;i<datosArriba.size();i++)
		{
			patilla=patillas.get(datosArriba.getElementAt(i));
			if (patilla.esEntrada())
			{
				patilla.setCargarComoEntrada("arriba");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			}
			else if (patilla.esSalida())
			{
				patilla.setCargarComoSalida("arriba");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			distancia=new Distancia(distancia.x,distancia.y);
			distancia.x=distancia.x+separacionPatillas;
		}
		// Right pins start 10 past the right edge and 10 below the top, stepping downward.
		distancia=new Distancia(10+(anchoDibujo/2),-(altoDibujo/2)+10);
		for (int i=0;i<datosDerecha.size();i++)
		{
			patilla=patillas.get(datosDerecha.getElementAt(i));
			if (patilla.esEntrada())
			{
				patilla.setCargarComoEntrada("derecha");
				patilla.setNumeroEntrada(numeroEntrada);
				patilla.setOffset(distancia);
				numeroEntrada++;
			}
			else if (patilla.esSalida())
			{
				patilla.setCargarComoSalida("derecha");
				patilla.setNumeroSalida(numeroSalida);
				patilla.setOffset(distancia);
				numeroSalida++;
			}
			distancia=new Distancia(distancia.x,distancia.y);
			distancia.y=distancia.y+separacionPatillas;
		}
	}
	
	/**
	 * Creates the fields through iniciarComponentes before placing them. Column 1 holds the lists,
	 * column 3 their buttons and column 5 the preview; odd rows carry content and even rows are
	 * gaps, with the canvas spanning rows 5 to 47 and the OK and Cancel bar in row 49.
	 */
	public JComponent construirPanel()
    {
        iniciarComponentes();
        
        FormLayout disposicion=new FormLayout("left:pref, 3dlu, pref, 15dlu, center:pref, 3dlu","p, 3dlu, p, 2dlu, p, 10dlu, p, 2dlu, p, 2dlu, p, 2dlu, p, 2dlu, p, 10dlu,p, 2dlu, p, 2dlu, p, 2dlu, p, 10dlu, p, 2dlu, p, 2dlu, p, 2dlu, p, 10dlu, p, 2dlu, p, 2dlu, p, 2dlu, p, 10dlu, p, 2dlu, p, 2dlu, p, 2dlu, p, 10dlu, p ");
        PanelBuilder panel = new PanelBuilder(disposicion);

        panel.setDefaultDialogBorder();
        
        CellConstraints cc = new CellConstraints();
        panel.addLabel(Idioma.getString("NombreComponente"), cc.xyw(1, 3, 5));
        panel.add(editNombreComponente, cc.xyw(1, 5, 3));
        panel.addLabel(Idioma.getString("PuntosCandidatos"), cc.xy(1, 7));
        panel.add(listScrollerCandidatos,cc.xywh(1, 9, 1, 7));
        panel.add(botonArriba,cc.xy(3, 9));
        panel.add(botonAbajo,cc.xy(3, 11));
        panel.add(botonIzquierda,cc.xy(3, 13));
        panel.add(botonDerecha,cc.xy(3, 15));
 
        panel.addLabel(Idioma.getString("PuntosArriba"), cc.xy(1, 17));
        panel.add(listScrollerArriba,cc.xywh(1, 19, 1, 5));
        panel.add(botonArribaSup,cc.xy(3, 19));
        panel.add(botonArribaSubir,cc.xy(3, 21));
        panel.add(botonArribaBajar,cc.xy(3, 23));  
        
        panel.addLabel(Idioma.getString("PuntosAbajo"), cc.xy(1, 25));
        panel.add(listScrollerAbajo,cc.xywh(1, 27, 1, 5));
        panel.add(botonAbajoSup,cc.xy(3, 27));
        panel.add(botonAbajoSubir,cc.xy(3, 29));
        panel.add(botonAbajoBajar,cc.xy(3, 31));  
        
        panel.addLabel(Idioma.getString("PuntosIzquierda"), cc.xy(1, 33));
        panel.add(listScrollerIzquierda,cc.xywh(1, 35, 1, 5));
        panel.add(botonIzquierdaSup,cc.xy(3, 35));
        panel.add(botonIzquierdaSubir,cc.xy(3, 37));
        panel.add(botonIzquierdaBajar,cc.xy(3, 39));  
        
        panel.addLabel(Idioma.getString("PuntosDerecha"), cc.xy(1, 41));
        panel.add(listScrollerDerecha,cc.xywh(1, 43, 1, 5));
        panel.add(botonDerechaSup,cc.xy(3, 43));
        panel.add(botonDerechaSubir,cc.xy(3, 45));
        panel.add(botonDerechaBajar,cc.xy(3, 47));
        
        panel.addLabel(Idioma.getString("Interfaz"),cc.xywh(5,3,1,1));
        panel.add(canvasComponente,cc.xywh(5, 5, 1, 43));
        panel.add(ButtonBarFactory.buildOKCancelBar(botonOK,botonCancel), cc.xyw(1, 49, 5));
        return panel.getPanel();
    }

	/**
	 * Rejects a blank name or one already used in the circuit; for a name matching an imported
	 * component or one in the project directory it asks the user, and any answer but yes rejects.
	 */
	private boolean esNombreCorrecto(String nombreComponente) throws Exception
	{
		// Trimming makes an all-space name count as blank, but the untrimmed text is what gets
		// stored.
		if (nombreComponente.trim().length()<1)
		{
			Dialogo.mostrarMensajeAviso(this, Idioma.getString("NuevoComponenteNombre"), "Error");
			return false;
		}
		
		if (circuito.seUsaComponente(nombreComponente))
		{
			Dialogo.mostrarMensajeAviso(this, Idioma.getString("NombreComponentesRepetido"), "Error");
			return false;
		}
		
		if (circuito.getAplicacion().existeComponenteImportado(nombreComponente))
		{
			int respuesta=Dialogo.mostrarDialogoComponenteDuplicado(this);
			if (respuesta!=JOptionPane.YES_OPTION)
			{
				return false;
			}
		}
		
		if (Proyecto.existeComponenteEnDirectorio(nombreComponente) )
		{
			int respuesta=Dialogo.mostrarDialogoComponenteExistente(this);
			if (respuesta!=JOptionPane.YES_OPTION)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Defaults the name to the circuit's own name and collects input points and then output points
	 * as candidates.
	 */
	private void iniciarComponentes()
    {
		this.editNombreComponente=new JTextField(15);
		this.editNombreComponente.setEnabled(true);
		// Typing in the name field repaints the preview through keyTyped, so the box widens as the
		// name grows.
		this.editNombreComponente.addKeyListener(this);
		this.editNombreComponente.setText(circuito.getNombre());
		
		
		Vector<String> candidatos=new Vector<String>();
		patillas=new Hashtable<String,PuntoInterconexion>();
		Componente c;
		PuntoInterconexion punto;
		for (int i=0;i<circuito.getComponentes().size();i++)
		{
			c=circuito.getComponentes().get(i);
			if (c instanceof PuntoInterconexion)
			{
				punto=(PuntoInterconexion) c;
				if (punto.esEntrada())
				{
					candidatos.addElement(punto.getEtiqueta());
					patillas.put(punto.getEtiqueta(),punto);
				}
			}
		}
		
		for (int i=0;i<circuito.getComponentes().size();i++)
		{
			c=circuito.getComponentes().get(i);
			if (c instanceof PuntoInterconexion)
			{
				punto=(PuntoInterconexion) c;
				if (punto.esSalida())
				{
					candidatos.addElement(punto.getEtiqueta());
					patillas.put(punto.getEtiqueta(),punto);
				}
			}
		}
		//Ordenar el vector.
		Collections.sort(candidatos,String.CASE_INSENSITIVE_ORDER);
		// Case-insensitive sort then reverse leaves the list in descending order: a, C, b become
		// a, b, C and then C, b, a, so inputs and outputs end up interleaved.
		Collections.reverse(candidatos);
		
		this.datosCandidatos=new DefaultListModel<String>();
		for (int i=0;i<candidatos.size();i++)
		{
			datosCandidatos.addElement(candidatos.get(i));
		}
		
		this.listaCandidatos = new JList<String>(datosCandidatos);
		listScrollerCandidatos = new JScrollPane(listaCandidatos);
		
	    this.configurarListScroller(listaCandidatos, listScrollerCandidatos);
	
	    
	    datosArriba=new DefaultListModel<String>();
		this.listaArriba = new JList<String>(datosArriba);
		listScrollerArriba = new JScrollPane(listaArriba);
		this.configurarListScroller(listaArriba, listScrollerArriba);
	    
		datosAbajo=new DefaultListModel<String>();
		listaAbajo = new JList<String>(datosAbajo);
		listScrollerAbajo = new JScrollPane(listaAbajo);
		this.configurarListScroller(listaAbajo, listScrollerAbajo);
		
		datosIzquierda=new DefaultListModel<String>();
		listaIzquierda = new JList<String>(datosIzquierda);
		listScrollerIzquierda = new JScrollPane(listaIzquierda);
		this.configurarListScroller(listaIzquierda, listScrollerIzquierda);
		
		datosDerecha=new DefaultListModel<String>();
		listaDerecha = new JList<String>(datosDerecha);
		listScrollerDerecha = new JScrollPane(listaDerecha);
		this.configurarListScroller(listaDerecha, listScrollerDerecha);
		
		this.botonArriba = new JButton(Idioma.getString("Arriba"));
		this.botonArriba.setActionCommand("Arriba");
		 
		this.botonAbajo = new JButton(Idioma.getString("Abajo")); 
		this.botonAbajo.setActionCommand("Abajo");
		this.botonIzquierda = new JButton(Idioma.getString("Izquierda")); 
		this.botonIzquierda.setActionCommand("Izquierda");
		this.botonDerecha = new JButton(Idioma.getString("Derecha")); 
		this.botonDerecha.setActionCommand("Derecha");
		
		this.botonArriba.addActionListener(this);
		this.botonAbajo.addActionListener(this);
		this.botonIzquierda.addActionListener(this);
		this.botonDerecha.addActionListener(this);
		
		this.botonArribaSup=new JButton(Idioma.getString("Quitar"));
		this.botonArribaSubir=new JButton(Idioma.getString("Subir"));
		this.botonArribaBajar=new JButton(Idioma.getString("Bajar"));
		this.botonArribaSup.setActionCommand("botonArribaSup");
		this.botonArribaSup.addActionListener(this);
		this.botonArribaSubir.setActionCommand("botonArribaSubir");
		this.botonArribaSubir.addActionListener(this);
		this.botonArribaBajar.setActionCommand("botonArribaBajar");
		this.botonArribaBajar.addActionListener(this);
		
		this.botonAbajoSup=new JButton(Idioma.getString("Quitar")); 
		this.botonAbajoSubir=new JButton(Idioma.getString("Subir"));
		this.botonAbajoBajar=new JButton(Idioma.getString("Bajar"));
		this.botonAbajoSup.setActionCommand("botonAbajoSup");
		this.botonAbajoSup.addActionListener(this);
		this.botonAbajoSubir.setActionCommand("botonAbajoSubir");
		this.botonAbajoSubir.addActionListener(this);
		this.botonAbajoBajar.setActionCommand("botonAbajoBajar");
		this.botonAbajoBajar.addActionListener(this);
		
		this.botonIzquierdaSup=new JButton(Idioma.getString("Quitar")); 
		this.botonIzquierdaSubir=new JButton(Idioma.getString("Subir"));
		this.botonIzquierdaBajar=new JButton(Idioma.getString("Bajar"));
		this.botonIzquierdaSup.setActionCommand("botonIzquierdaSup");
		this.botonIzquierdaSup.addActionListener(this);
		this.botonIzquierdaSubir.setActionCommand("botonIzquierdaSubir");
		this.botonIzquierdaSubir.addActionListener(this);
		this.botonIzquierdaBajar.setActionCommand("botonIzquierdaBajar");
		this.botonIzquierdaBajar.addActionListener(this);
		
		
		this.botonDerechaSup=new JButton(Idioma.getString("Quitar")); 
		this.botonDerechaSubir=new JButton(Idioma.getString("Subir"));
		this.botonDerechaBajar=new JButton(Idioma.getString("Bajar"));
		this.botonDerechaSup.setActionCommand("botonDerechaSup");
		this.botonDerechaSup.addActionListener(this);
		this.botonDerechaSubir.setActionCommand("botonDerechaSubir");
		this.botonDerechaSubir.addActionListener(this);
		this.botonDerechaBajar.setActionCommand("botonDerechaBajar");
		this.botonDerechaBajar.addActionListener(this);
		
		
		this.canvasComponente=new CanvasPreview();
		
		// The preview box is drawn around the centre of this area.
		this.canvasComponente.setPreferredSize(new Dimension (300,300));

		
		this.botonOK=new JButton(Idioma.getString("Aceptar"));
		this.botonCancel=new JButton(Idioma.getString("Cancelar"));
		this.botonOK.setActionCommand("Aceptar");
		this.botonCancel.setActionCommand("Cancelar");
		
		this.botonOK.addActionListener(this);
		this.botonCancel.addActionListener(this);
    }
   
    /**
     * Sets the system look and feel before building components so they pick it up; any failure is
     * printed and rethrown unchecked.
     */
    private void iniciarInterfazGrafica()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            this.addWindowListener(this);
            // Lets windowClosing ask for confirmation instead of closing at once.
            this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            this.setTitle(Idioma.getString("FormularioCreacionMacro"));
            
            JComponent panel = construirPanel();

            getContentPane().add(panel);

            // Sizes the dialog from the preferred sizes of the panel just added; it is fixed
            // afterwards by setResizable(false).
            pack();
            
            
            
            this.setResizable(false);
            this.setModal(true);
            //Centra.
            this.setLocationRelativeTo(null);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            throw (new RuntimeException(e.toString(),e));
        }
    }

	/**
	 * Single selection suits the actions, which act only on getSelectedIndex; a row count of -1
	 * lets the 80 by 50 scroll pane decide how much shows, and long labels are cut off because
	 * there is no horizontal scrollbar.
	 */
	private void configurarListScroller(JList<String> lista,JScrollPane scroll) 
	{
		lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    lista.setLayoutOrientation(JList.VERTICAL);
	    lista.setVisibleRowCount(-1);
	    scroll.setPreferredSize(new Dimension (80,50));
	    scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    
	}
	
	
	/**
	 * Copies the point's offset and records its label against its stored index; a point that is
	 * neither input nor output adds nothing.
	 */
	private void insertarPatilla(PuntoInterconexion patilla,ArrayList<Distancia> posicionesEntradas,ArrayList<Distancia> posicionesSalidas,Hashtable<String,Integer> mapeoEntradas,Hashtable<String,Integer> mapeoSalidas)
	{
		if (patilla.esEntrada())
		{
			posicionesEntradas.add(new Distancia(patilla.getOffset()));
			mapeoEntradas.put(patilla.getEtiqueta(),patilla.getNumeroEntrada());
			
		}
		else if (patilla.esSalida())
		{
			posicionesSalidas.add(new Distancia(patilla.getOffset()));
			mapeoSalidas.put(patilla.getEtiqueta(),patilla.getNumeroSalida());
		}
		
	}

		/**
	 * Notifica el evento de que se hay pulsado una tecla.
	 */
	public void keyPressed(KeyEvent e) 
	{
	}

	/**
	 * Notifica el evento de que se ha soltado una tecla.
	 */
	public void keyReleased(KeyEvent e) 
	{
	}

	/**
	 * Notifica el evento de que se ha pulsado y soltado una tecla.
	 */
	public void keyTyped(KeyEvent e) {
		// Redraws the preview so the name change shows in the box.
		canvasComponente.repaint();
	}
	
	public void windowActivated(WindowEvent e) {
		
	}

	public void windowClosed(WindowEvent e) {
		
	}

	/**
	 * Asks before closing; answering no keeps the dialog open, because the default close operation
	 * does nothing.
	 */
	public void windowClosing(WindowEvent e) {
		int opcion=JOptionPane.showConfirmDialog(this,Idioma.getString("MensajeCancelar"),Idioma.getString("CancelarCreacion"),JOptionPane.YES_NO_OPTION);
		
		if (opcion==JOptionPane.YES_OPTION)
		{
			this.dispose();
			return;
		}
	}

	public void windowDeactivated(WindowEvent e) {
		
	}

	public void windowDeiconified(WindowEvent e) {
		
	}

	public void windowIconified(WindowEvent e) {
		
	}

	public void windowOpened(WindowEvent e) {
		
	}
}
