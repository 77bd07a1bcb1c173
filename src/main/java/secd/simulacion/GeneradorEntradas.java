/*
 * A non-modal window that drives simulation from a grid with one row for each combination of the
 * circuit's inputs. The grid's values live in ModeloTabla. Edits come back through tableChanged,
 * which checks each cell and, when the edited row is the current one, copies that row into
 * tablaValores (input label to "0"/"1") and simulates it. The Anterior and Siguiente buttons move
 * filaActual cyclically, scroll to it, copy the row and call Aplicacion.simular. Rellenar fills
 * every row with its binary index. If a subcircuit is showing, the project's main component is
 * reopened before simulating. The cell renderer reads getFilaActual to highlight the current row,
 * and closing the window stops the simulation.
 */
package secd.simulacion;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import secd.Aplicacion;
import secd.Circuito;
import secd.Idioma;
import secd.Proyecto;

/**
 * Representa la clase del generador de entradas para un determinado circuito.
 */
public class GeneradorEntradas extends JDialog implements TableModelListener, ActionListener, WindowListener, KeyListener
{
	private static final long serialVersionUID = 1L;

	/** Anchura de cada celda*/
	private final static int anchoCelda = 50;
	/** Altura de cada celda*/
	private final static int altoCelda = 20;
	
	/**
	 * The circuit's application must be both a JFrame and an Aplicacion, because both casts are
	 * applied to it.
	 */
	Circuito circuito;
	JScrollPane scrollPane;
	/**
	 * The width starts at one cell and gains one cell per column. With 3 inputs there are 4
	 * columns, giving 50 + 4*50 = 250.
	 */
	int anchoTabla;
	
	private JButton botonAvanzar;
	private JButton botonRetroceder;
	private JButton botonRellenar;
	private JPanel botonera;
	
	/**
	 * This stays true until the first call to simular, and getSinSimular exposes it.
	 */
	boolean sinSimular = true;
	
	TablaConSobreescritura tabla;
	ModeloTabla modelo;
	
	/**
	 * -1 means no row is current yet, and the renderer highlights a row only when the value is 0
	 * or more.
	 */
	int filaActual;
	/**
	 * The keys are column names (input labels) and the values are "0" or "1". The same map is
	 * refilled before each simulation, so a label keeps the value of the last row copied.
	 */
	private Hashtable<String, String> tablaValores = new Hashtable<String, String>();
	
	/**
	 * Constructor por defecto.
	 * @param cir Circuito al que afecta el generador de entradas.
	 */
	public GeneradorEntradas(Circuito cir)
	{
		// Passing false keeps the main window usable while the generator stays open.
		super(((JFrame)cir.getAplicacion()), "", false);
		
		circuito = cir;
		filaActual = -1;
		
		modelo = new ModeloTabla(circuito);
		tabla = new TablaConSobreescritura(modelo);
		// Edits to the model now reach tableChanged.
		tabla.getModel().addTableModelListener(this);
		
		TableColumn columna = null;
		anchoTabla = anchoCelda;
		
		for(int i = 0; i < tabla.getColumnCount(); i++)
		{
			columna = tabla.getColumnModel().getColumn(i);
			columna.setPreferredWidth(anchoCelda);
			anchoTabla = anchoTabla + anchoCelda;
		}
		
		tabla.setPreferredScrollableViewportSize(new Dimension(anchoTabla, 250));
		// Turning auto-resize off keeps every column at anchoCelda pixels, so a wide table scrolls
		// horizontally instead of squeezing its columns.
		tabla.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tabla.setRowHeight(altoCelda);
        
		Dimension dimension = new Dimension(anchoCelda, altoCelda);
        tabla.getTableHeader().setPreferredSize(dimension);
        
		// The header gets its own renderer instance. Swing renders header cells with row -1, which
		// that renderer paints in white text on black.
		tabla.getTableHeader().setDefaultRenderer(new MyColumnTableRenderer(this));
        tabla.setDefaultRenderer(String.class, new MyColumnTableRenderer(this));
        
		tabla.setAutoscrolls(true);

		scrollPane = new JScrollPane(tabla);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		scrollPane.setPreferredSize(new Dimension(anchoTabla, 242));
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		botonera = new JPanel();
		getContentPane().add(botonera, BorderLayout.SOUTH);
		botonera.setPreferredSize(new Dimension(anchoTabla, 50));
		
		botonRetroceder = new JButton();
		botonera.add(botonRetroceder);
		botonRetroceder.setPreferredSize(new Dimension(32,32));
		botonRetroceder.setToolTipText(Idioma.getString("VolcarFilaAnterior"));
        botonRetroceder.setIcon(new ImageIcon(getClass().getClassLoader().getResource("secd/iconos/arriba.png")));
		botonRetroceder.setActionCommand("Anterior");
		
		botonAvanzar = new JButton();
		botonera.add(botonAvanzar);
		botonAvanzar.setPreferredSize(new Dimension(32,32));
		botonAvanzar.setToolTipText(Idioma.getString("VolcarFilaSiguiente"));
        botonAvanzar.setIcon(new ImageIcon(getClass().getClassLoader().getResource("secd/iconos/abajo.png")));
		botonAvanzar.setActionCommand("Siguiente");

		botonRellenar = new JButton();
		botonera.add(botonRellenar);
		botonRellenar.setPreferredSize(new Dimension(100,32));
		botonRellenar.setText(Idioma.getString("Rellenar"));
		botonRellenar.setActionCommand("Rellenar");

		botonRetroceder.addActionListener(this);
		botonAvanzar.addActionListener(this);
		botonRellenar.addActionListener(this);
		
		for(int i = 0; i < tabla.getRowCount(); i++)
		{
			for(int j = 0; j < tabla.getColumnCount(); j++)
			{
				((MyColumnTableRenderer) tabla.getCellRenderer(i, j)).addKeyListener(this);
			}
		}
		
		// This runs last because pack and the final size depend on anchoTabla and on the model's
		// row count.
		iniciarInterfazGrafica();
	}
	
	/**
	 * Actualizar fila de valores.
	 * @param fila Fila que se modificaré.
	 */
	protected void accionActualizarFila(int fila)
	{
		Aplicacion aplicacion = (Aplicacion) circuito.getAplicacion();
		
		// The loop starts at 1 to skip the Ciclo column. Every other column's name is an input
		// label.
		for(int i = 1; i < tabla.getModel().getColumnCount(); i++)
		{
			String entrada = tabla.getModel().getColumnName(i);
			String valor = ((String) tabla.getModel().getValueAt(fila, i));

			tablaValores.put(entrada, valor);
		}
			
		// Only the current row is simulated. Editing any other row still overwrites tablaValores
		// with that row's values.
		if(fila == getFilaActual() )
		{
			// When a subcircuit is displayed, the project's main component is reopened and going
			// back is disabled before simulating. If reopening fails, an error is shown and
			// nothing is simulated.
			if(!circuito.esPrincipal())
			{
				try
				{
					Proyecto proyecto = aplicacion.getProyecto();
					aplicacion.abrirComponente(proyecto.getNombre(), true);
					aplicacion.permitirIrAtras(false);
					circuito.repaint();
				}
				catch(Exception error)
				{
					JOptionPane.showMessageDialog(this, error.getMessage(), Idioma.getString("ErrorCargarPrincipal"), JOptionPane.ERROR_MESSAGE);
					return;
				}				
			}

			aplicacion.simular(circuito, tablaValores);
			sinSimular = false;
		}
	}
	
	private void accionRellenar()
	{
		int numeroFilas = modelo.getRowCount();
		// The cycle column is not an input, so it is excluded from the count.
		int numeroEntradas = modelo.getColumnCount()-1;
		
		for(int i = 0; i < numeroFilas; i++)
		{
			// Row i receives i in binary, left-padded to the number of inputs, with the leftmost
			// input column holding the most significant bit. With 3 inputs, i = 2 gives "10",
			// padded to "010". Each setValueAt fires tableChanged, so the current row may be
			// re-simulated during the fill.
			String binarioSinCeros = Integer.toBinaryString(i);
			StringBuilder binario = new StringBuilder(binarioSinCeros);
			int diferencia = numeroEntradas - binarioSinCeros.length();
			
			for(int k = 0; k < diferencia; k++)
			{
				binario.insert(0, "0");
			}
			
			for(int j = 1; j < numeroEntradas+1; j++)
			{
				
				String valor = binario.substring(j-1, j);
				
				modelo.setValueAt(valor, i, j);
			}
		}
	}
	
	// Evento generado por el usuario.
	public void actionPerformed(ActionEvent e)
	{
		// Filling returns before the current row or the simulation is touched.
		if(e.getActionCommand().equals("Rellenar"))
		{
			accionRellenar();
			return;
		}
		
		int numFilas = modelo.getRowCount();

		if(e.getActionCommand().equals("Siguiente"))
		{
			// The row wraps around in both directions. With 8 rows, Siguiente from 7 goes to 0,
			// and Anterior from the initial -1 goes to -2 and then wraps to 7.
			filaActual = filaActual+1;
			
			if(filaActual == numFilas) { filaActual = 0; }
		}
		else if (e.getActionCommand().equals("Anterior"))
		{
			filaActual = filaActual-1;
			
			if(filaActual < 0) { filaActual = numFilas-1; }
		}
		else { return; }
	
		if(filaActual >= 0 && filaActual <= numFilas)
		{
			// The visible rectangle starts one row above the current row and is three rows tall,
			// so the rows on either side show. For row 4 this gives y = 60 and a height of 60. For
			// row 0, y is clamped to 0.
			int y = (filaActual-1)*altoCelda;

			if(y < 0) { y = 0; }

			Rectangle rect = new Rectangle(0 ,y, anchoTabla, altoCelda *3);
			tabla.scrollRectToVisible(rect);
			tabla.repaint();
		}
		
		Aplicacion aplicacion = (Aplicacion) circuito.getAplicacion();
		
		if(!circuito.esPrincipal())
		{
			try
			{
				Proyecto proyecto = aplicacion.getProyecto();
				aplicacion.abrirComponente(proyecto.getNombre(), true);
				aplicacion.permitirIrAtras(false);
				circuito.repaint();
			}
			catch(Exception error)
			{
				JOptionPane.showMessageDialog(this, error.getMessage(), Idioma.getString("ErrorCargarPrincipal"), JOptionPane.ERROR_MESSAGE);
				return;
			}				
		}
		
		// The current row is copied into the input map exactly as accionActualizarFila does,
		// skipping the Ciclo column.
		for(int i = 1; i < tabla.getModel().getColumnCount(); i++)
		{
			String entrada = tabla.getModel().getColumnName(i);
			String valor = ((String) tabla.getModel().getValueAt(filaActual, i));

			tablaValores.put(entrada, valor);
		}
		
		aplicacion.simular(circuito, tablaValores);
		sinSimular = false;
	}
	
	/**
	 * The height counts the rows plus one for the header at 20 px each, plus 3*20+26 = 86 for the
	 * rest of the window, capped at 300. With 2 inputs: 5*20+86 = 186. With 3 inputs: 9*20+86 =
	 * 266. With 4 inputs: 17*20+86 = 426, capped to 300.
	 */
	private int getAltoInicialDeTabla()
	{
		int altoMax = 300;
		int altoOtrosElementos = altoCelda * 3 +26;
		
		int numeroFilas = modelo.getRowCount() + 1;
		int altoTotal = numeroFilas * altoCelda + altoOtrosElementos;
		
		if(altoMax < altoTotal)
		{	
			return altoMax;
		}
		else
		{
			 return altoTotal;			
		}
	}
	
	public int getFilaActual() { return filaActual; }
	
	public boolean getSinSimular() { return sinSimular; }
	
	public TablaConSobreescritura getTabla() { return tabla; }
	
	/**
	 * The live map is returned, not a copy. ModeloTabla passes it straight to Circuito.simular.
	 */
	public Hashtable<String, String> getTablaValores() { return tablaValores; }
	
	private void iniciarInterfazGrafica()
	{
		try
		{
			setTitle(Idioma.getString("GeneradorEntradas"));
			setIconImage(new ImageIcon(getClass().getClassLoader().getResource("secd/iconos/icongenerador.png")).getImage());
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setResizable(true);
			addWindowListener(this);
			pack();
			
			// The 200 px minimum width is applied after pack, and setSize then replaces the packed
			// size.
			if(anchoTabla < 200) { anchoTabla = 200; }
			
			int margenInferior = 4;
			setSize(anchoTabla, getAltoInicialDeTabla() + margenInferior);
			setLocationRelativeTo(null);
		}
		catch (Exception exc)
	    {
            exc.printStackTrace();
            throw new RuntimeException(exc.toString(), exc);
	    }
	}
	
	public void keyPressed(KeyEvent evento) { }

	public void keyReleased(KeyEvent evento) { }

	public void keyTyped(KeyEvent evento) { }
	
	/**
	 * The new value is returned. ModeloTabla calls this before simulating the row the user picked.
	 */
	public int setFilaActual(int fila)
	{
		filaActual = fila;
		return filaActual;
	}

	/**
	 * Evento de escucha de tabla.
	 * @param e Evento tabla.
	 */
	public void tableChanged(TableModelEvent e)
	{
		// Only the first row in the event is examined, and the column is used as given.
		int columna = e.getColumn();
		int fila = e.getFirstRow();
		
		TableModel modelo = (TableModel)e.getSource();
		
		String dato = (String) modelo.getValueAt(fila, columna);
		
		if(dato != null)
		{
			dato = dato.trim();

			// An exact "1" or "0" is stored trimmed through actualizarValor, which fires no event,
			// so this listener is not re-entered. The row is then processed, which simulates it if
			// it is current.
			if(dato.equals("1") || dato.equals("0"))
			{
				((ModeloTabla)modelo).actualizarValor(dato, fila, columna);

				accionActualizarFila(fila);
				
				return;
			}
			else
			{
				// Otherwise a value ending in 0 or 1 is cut to that last character, so "01"
				// becomes "1". This path does not simulate.
				if(!dato.isEmpty() && ((dato.charAt(dato.length()-1) == '0') || (dato.charAt(dato.length()-1) == '1')))
				{
					dato = dato.charAt(dato.length()-1) + "";
					((ModeloTabla)modelo).actualizarValor(dato, fila, columna);
					return;
				}
			}	
		}
		
        // Null, empty or any other input brings a warning, and the cell is reset to "0".
        JOptionPane.showMessageDialog(this, Idioma.getString("IntroduzcaBien"), 
        							  Idioma.getString("FormatoIncorrecto"), JOptionPane.WARNING_MESSAGE);
        
        ((ModeloTabla)modelo).actualizarValor("0", fila, columna);
	}
	
	public void windowActivated(WindowEvent evento) { }

	public void windowClosed(WindowEvent evento) { }

	/**
	 * Closing the generator stops the application's simulation.
	 */
	public void windowClosing(WindowEvent evento)
	{
		Aplicacion aplicacion = (Aplicacion) circuito.getAplicacion();
		aplicacion.accionPararLaSimulacion();
	}

	public void windowDeactivated(WindowEvent evento) { }

	public void windowDeiconified(WindowEvent evento) { }

	public void windowIconified(WindowEvent evento) { }

	public void windowOpened(WindowEvent evento) { }
}
