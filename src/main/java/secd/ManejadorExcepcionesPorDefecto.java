/*
 * Handles uncaught exceptions by printing the stack trace and asking, in an error dialog over the
 * first visible Frame, whether to close. Yes ends the process with status 0. No returns and lets
 * the program go on.
 */
package secd;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class ManejadorExcepcionesPorDefecto implements Thread.UncaughtExceptionHandler {

	//Devuelve el primer Frame visible, o null si no hay ninguno.
	private Frame buscarFrameVisible(){
		Frame[] frames = Frame.getFrames();
		for (Frame f : frames){
			if (f.isVisible())
				return f;
		}
		return null;
	}

	public void uncaughtException(Thread t, Throwable e)
	{
		e.printStackTrace();
		// Mostramos el Throwable
		int opcionElegida = JOptionPane.showConfirmDialog (buscarFrameVisible(), Idioma.getString("ErrorInterno") +
				" " + e.toString() + Idioma.getString("CerrarSinGuardar"), Idioma.getString("ErrorInterno"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		if (opcionElegida == JOptionPane.YES_OPTION)
			System.exit(0); 		
	}

}
