package secd.simulacion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Representa el control de la celda de la tabla.
 */
public class MyColumnTableRenderer extends JLabel implements TableCellRenderer, KeyListener
{
	private static final long serialVersionUID = 1L;

	GeneradorEntradas generadorEntradas;
	
	/**
	 * Constructor por defecto.
	 * @param generador Generador de entradas al que afecta.
	 */
	public MyColumnTableRenderer(GeneradorEntradas generador)
	{
		super();
		
		generadorEntradas = generador;
		
		// The component must be opaque for the background colours set below to be painted.
		setOpaque(true);

		addKeyListener(this);
	}
	
	/**
	 * Conseguir el componente de la celda.
	 * @param tabla Tabla Swing a la que afecta.
	 * @param dato Dato de la celda.
	 * @param estaSeleccionado Está seleccionada.
	 * @param tieneFoco Tiene el foco.
	 * @param fila Fila donde está la celda.
	 * @param columna Columna donde está la celda.
	 * @return Devuelve el componente de la celda.
	 */
	public Component getTableCellRendererComponent(JTable tabla, Object dato, boolean estaSeleccionado, boolean tieneFoco, int fila, int columna)
	{
		// The focused cell is orange, then the current row is green, otherwise the cell is white.
		// Header cells (row -1) are then set to black with white text.
		if(tieneFoco){ setBackground(Color.ORANGE); }
		else if(generadorEntradas.getFilaActual() == fila && fila >= 0){ setBackground(Color.GREEN); }
		else{ setBackground(Color.WHITE); }
	
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.CENTER);
		
		if(fila == -1)
		{
			setForeground(Color.WHITE);
			Font fuente = getFont();
			Font tipoLetra = new Font(fuente.getFontName(),Font.PLAIN,12);
			setFont(tipoLetra);
			setBackground(Color.BLACK);
		}
		
		try
		{
			// Data cells show only the last character of their value. An empty string throws here
			// and falls back to showing the raw text.
			if(fila != -1 && columna > 0)
			{
				String nombreDato = (String)dato;
				setText(nombreDato.charAt(nombreDato.length()-1) +"");		
			}
			else
			{
				setText((String)dato);
			}
		}
		catch(Exception e)
		{
			setText((String)dato);
		}
		
		return this;
	}

	public void keyPressed(KeyEvent e) { return; }

	public void keyReleased(KeyEvent e) { return; }
	
	public void keyTyped(KeyEvent e) { return; }
}
