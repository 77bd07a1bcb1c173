/*
 * A modal dialog that shows the colour the circuit uses for each of the four logic values (1, 0,
 * Z, U) and lets the user pick a new one. The constructor stores the circuit and then builds the
 * window: iniciarInterfazGrafica calls construirPanel, which first creates the swatches and
 * buttons in iniciarComponentes and then lays them out. Each "..." button sends its action command
 * to actionPerformed. That method routes it to the matching cambiar method, which opens a
 * JColorChooser seeded with the current colour and stores the result in the circuit. The matching
 * swatch is then refreshed and both the circuit and the dialog are repainted.
 */
package secd.simulacion;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import secd.Circuito;
import secd.Idioma;
import secd.componentes.ValorLogico;

/**
 * Representa el cuadro de diálogo para cambiar los colores de los valores lógicos.
 */
public class ColorChooser extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The four text fields act only as colour swatches, with the background mirroring the
	 * circuit's colour for that value. They are created in iniciarComponentes, so they stay null
	 * until construirPanel has run.
	 */
	private JTextField valor0;
	private JTextField valor1;
	private JTextField valorZ;
	private JTextField valorU;
	/**
	 * The buttons carry the action commands "Cambiar0", "Cambiar1", "CambiarZ" and "CambiarU" that
	 * actionPerformed matches against.
	 */
	private JButton cambiar0;
	private JButton cambiar1;
	private JButton cambiarZ;
	private JButton cambiarU;
	/**
	 * The circuit both supplies and stores the colours, and its application window is the dialog's
	 * owner.
	 */
	private Circuito circuito;
	
	/**
	 * Constructor por defecto.
	 * @param cir Circuito al que afecta el cuadro de diálogo.
	 */
	public ColorChooser(Circuito cir)
	{
		// The owner must be a JFrame or the cast throws ClassCastException. Passing true makes the
		// dialog modal. The title is left empty here and set later from Idioma.
		super((JFrame)cir.getAplicacion(), "", true);
		
		// This must be assigned before iniciarInterfazGrafica, because iniciarComponentes reads
		// the current colours from the circuit.
		circuito = cir;
		
		iniciarInterfazGrafica();
	}
	
	/**
     * Evento generado por el usuario.
     * @param e Evento generado
     */
    public void actionPerformed(ActionEvent e)
    {
    	// An unrecognised command changes nothing, but the repaints below still run.
    	if (e.getActionCommand().equals("Cambiar0")) cambiarCero();
    	else if (e.getActionCommand().equals("Cambiar1")) cambiarUno();
    	else if (e.getActionCommand().equals("CambiarZ")) cambiarZ();
    	else if (e.getActionCommand().equals("CambiarU")) cambiarU();
    	
    	// Repainting the circuit redraws its elements with the colour just chosen.
    	circuito.repaint();
    	repaint();
    }
    
    /**
     * Cambiar color del cero.
     */
	public void cambiarCero()
	{
		// showDialog blocks until the user closes the chooser, and returns null if it is
		// cancelled. The swatch is then refreshed from the circuit rather than from nuevo, so it
		// shows whatever the circuit kept.
		Color nuevo = JColorChooser.showDialog(ColorChooser.this, Idioma.getString("SeleccioneValor0"), circuito.obtenerColor(ValorLogico.CERO));
		circuito.setColor(ValorLogico.CERO, nuevo);
		valor0.setBackground(circuito.obtenerColor(ValorLogico.CERO));
	}
	
	/**
     * Cambiar color del U.
     */
	public void cambiarU()
	{
		Color nuevo = JColorChooser.showDialog(ColorChooser.this, Idioma.getString("SeleccioneValorU"), circuito.obtenerColor(ValorLogico.U));
		circuito.setColor(ValorLogico.U, nuevo);
		valorU.setBackground(circuito.obtenerColor(ValorLogico.U));
	}
	
	/**
     * Cambiar color del uno.
     */
	public void cambiarUno()
	{
		Color nuevo = JColorChooser.showDialog(ColorChooser.this, Idioma.getString("SeleccioneValor1"), circuito.obtenerColor(ValorLogico.UNO));
		circuito.setColor(ValorLogico.UNO, nuevo);
		valor1.setBackground(circuito.obtenerColor(ValorLogico.UNO));
	}
	
	/**
     * Cambiar color del Z.
     */
	public void cambiarZ()
	{
		Color nuevo = JColorChooser.showDialog(ColorChooser.this, Idioma.getString("SeleccioneValorZ"), circuito.obtenerColor(ValorLogico.Z));
		circuito.setColor(ValorLogico.Z, nuevo);
		valorZ.setBackground(circuito.obtenerColor(ValorLogico.Z));
	}

	/**
	 * Componer las distintas partes de panel superior.
	 */
	public JComponent construirPanel()
	{
        // The components must exist before the builder can place them.
        iniciarComponentes();
        
        // The columns are a right-aligned label, a gap, the swatch, a gap and the button. The odd
        // rows hold content and the even rows are 5dlu gaps.
        FormLayout layout = new FormLayout(
            "right:pref, 3dlu, pref, 3dlu, pref",
            "p, 5dlu, p, 5dlu, p, 5dlu, p, 5dlu, p");

        // Row groups give every content row the same height, and every gap row the same height.
        layout.setRowGroups(new int[][] {{1, 3, 5, 7, 9}, {2, 4, 6, 8}});
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        
        CellConstraints cc = new CellConstraints();

        // fila advances by two to skip the gap rows: row 1 holds the separator, then rows 3, 5, 7
        // and 9 hold 1, 0, Z and U.
        int fila = 1;

        // xyw makes the titled separator span all five columns.
        builder.addSeparator(Idioma.getString("CodigoColores"), cc.xyw(1, fila, 5));
        fila = fila + 2;

        builder.addLabel(Idioma.getString("Valor")+" '1'", cc.xy(1, fila));
        builder.add(valor1, cc.xy(3, fila));
        builder.add(cambiar1, cc.xy(5, fila));
        fila = fila + 2;

        builder.addLabel(Idioma.getString("Valor")+" '0'", cc.xy(1, fila));
        builder.add(valor0, cc.xy(3, fila));
        builder.add(cambiar0, cc.xy(5, fila));
        fila = fila + 2;

        builder.addLabel(Idioma.getString("Valor")+" 'Z'", cc.xy(1, fila));
        builder.add(valorZ, cc.xy(3, fila));
        builder.add(cambiarZ, cc.xy(5, fila));
        fila = fila + 2;

        builder.addLabel(Idioma.getString("Valor")+" 'U'", cc.xy(1, fila));
        builder.add(valorU, cc.xy(3, fila));
        builder.add(cambiarU, cc.xy(5, fila));

        return builder.getPanel();
    }
	
	private void iniciarComponentes()
	{
		valor1 = new JTextField(15);
		valor1.setBackground(circuito.obtenerColor(ValorLogico.UNO));
		// Disabling the field stops typing, while its background still shows the colour.
		valor1.setEnabled(false);
	
		valor0 = new JTextField(15);
		valor0.setBackground(circuito.obtenerColor(ValorLogico.CERO));
		valor0.setEnabled(false);

		valorU = new JTextField(15);
		valorU.setBackground(circuito.obtenerColor(ValorLogico.U));
		valorU.setEnabled(false);

		valorZ = new JTextField(15);
        valorZ.setBackground(circuito.obtenerColor(ValorLogico.Z));
        valorZ.setEnabled(false);
        
        cambiar0 = new JButton("...");
		cambiar1 = new JButton("...");
		cambiarZ = new JButton("...");
		cambiarU = new JButton("...");

		// These strings must match those tested in actionPerformed exactly.
		cambiar0.setActionCommand("Cambiar0");
		cambiar1.setActionCommand("Cambiar1");
		cambiarZ.setActionCommand("CambiarZ");
		cambiarU.setActionCommand("CambiarU");

		cambiar0.addActionListener(this);
		cambiar1.addActionListener(this);
		cambiarZ.addActionListener(this);
		cambiarU.addActionListener(this);
	}
	
	private void iniciarInterfazGrafica()
	{
		try
		{
			// DISPOSE_ON_CLOSE releases the dialog when it closes, so each use needs a new
			// instance.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setTitle(Idioma.getString("TituloColores"));			
    	  
			JComponent panel = construirPanel();
			getContentPane().add(panel);
			// pack sizes the window to the form's preferred size. Resizing is then turned off.
			pack();
			setResizable(false);
		}
		catch (Exception exc)
	    {
            exc.printStackTrace();
            // Any setup failure is rethrown unchecked, so the constructor fails instead of
            // returning a half-built dialog.
            throw new RuntimeException(exc.toString(), exc);
	    }	
	}
}
