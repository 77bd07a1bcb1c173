package secd.simulacion;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Tabla de entradas en la que escribir en una celda sustituye su valor en lugar de añadirse a él.
 */
public class TablaConSobreescritura extends JTable {

	private static final long serialVersionUID = 1L;

	public TablaConSobreescritura(ModeloTabla modelo) {
		super(modelo);
	}

	@Override
	public boolean editCellAt(int fila, int columna, EventObject e) {
		boolean editando = super.editCellAt(fila, columna, e);
		Component editor = getEditorComponent();
		if (editando && editor instanceof JTextComponent) {
			((JTextComponent) editor).selectAll();
		}
		return editando;
	}

}
