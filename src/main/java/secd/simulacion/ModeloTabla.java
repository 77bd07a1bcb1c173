/*
 * Holds the generator's grid. Column 0 shows the cycle number, and there is one column per circuit
 * input, ordered by label in reverse case-insensitive order. There are 2^n rows, and every input
 * cell starts as "0". All cells hold Strings. setValueAt notifies listeners, but actualizarValor
 * writes without notifying. Asking whether a cell in column 0 is editable makes that row current
 * in the application's GeneradorEntradas and simulates it, while only the input columns report
 * editable.
 */
package secd.simulacion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

import secd.Aplicacion;
import secd.Circuito;
import secd.Idioma;
import secd.componentes.PuntoInterconexion;

/**
 * Representa el modelo de datos de la tabla.
 */
class ModeloTabla extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    
    private String[] nombresColumna;
    private Object[][] dato;
    Circuito circuito;
    
    ModeloTabla(Circuito circuito)
    {
        this.circuito = circuito;

        ArrayList<PuntoInterconexion> entradas = circuito.getEntradas();
        
        String[] nombreEntradas = new String[entradas.size()];
        
        for(int i = 0; i < entradas.size(); i++)
        {
        	PuntoInterconexion  entrada = entradas.get(i);
        	nombreEntradas[i] = entrada.getEtiqueta();
        }
        
        Arrays.sort(nombreEntradas, String.CASE_INSENSITIVE_ORDER);
        // Arrays.asList is backed by the array, so reversing the list reverses the sorted array.
        // For example, "a", "B", "c" becomes "c", "B", "a".
        Collections.reverse(Arrays.asList(nombreEntradas));
        
        nombresColumna = new String[entradas.size()+1];
        nombresColumna[0] = Idioma.getString("Ciclo");
        
        for(int i = 0; i < entradas.size(); i++)
        {
        	nombresColumna[i+1] = nombreEntradas[i];
        }
        
        int numeroEntradas = entradas.size();
        // Each input doubles the row count: 3 inputs give 8 rows, and no inputs give a single row.
        int numeroDatos  = (int)Math.pow(2, numeroEntradas);
        
        dato = new Object[numeroDatos][numeroEntradas+1];
        
        for(int i = 0; i < numeroDatos; i++)
        {
        	dato[i][0] = Integer.toString(i);
        	
        	for(int j = 0; j < numeroEntradas; j++)
        	{
        		dato[i][j+1] = "0";
        	}
        }
    }
    
    /**
     * No event is fired, so GeneradorEntradas can normalise a cell from inside tableChanged
     * without triggering itself again.
     */
    public void actualizarValor(Object dato, int fila, int columna)
    {
    	this.dato[fila][columna] = dato;
    }
    
    /**
     * Every cell holds a String, so every column reports String.class. Row 0 always exists because
     * the table has at least one row.
     */
    public Class<?> getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    
    public int getColumnCount() { return nombresColumna.length; }

    public String getColumnName(int col) { return nombresColumna[col]; }

    public int getRowCount() { return dato.length; }

    public Object getValueAt(int row, int col) { return dato[row][col]; }
    	
    public boolean isCellEditable(int fila, int columna)
    {
   		// For column 0 this check has side effects. It makes the row current, copies it and may
   		// simulate it, repaints the table, and runs Circuito.simular again with the same map. The
   		// application's generator must already exist.
   		if(columna == 0)
    	{
   			Aplicacion aplicacion = (Aplicacion) circuito.getAplicacion();
    		GeneradorEntradas generadorEntradas = aplicacion.getGeneradorEntradas();
    		
    		try
    		{
    			generadorEntradas.setFilaActual(fila);
    			generadorEntradas.accionActualizarFila(fila);
    			
    			TablaConSobreescritura tabla = generadorEntradas.getTabla();
    			tabla.repaint();
    			
    			circuito.simular(aplicacion.getGeneradorEntradas().getTablaValores());
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			throw new RuntimeException(e.toString(), e);
    		}

    	}
    	
    	// The cycle column is never editable, while every input column is.
    	if (columna >= 1 && fila >= 0)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    public void setValueAt(Object valor, int fila, int columna)
    {
    	dato[fila][columna] = valor;
    	// Firing the update makes the edit reach GeneradorEntradas.tableChanged, which checks the
    	// value.
    	fireTableCellUpdated(fila, columna);
    }
}
