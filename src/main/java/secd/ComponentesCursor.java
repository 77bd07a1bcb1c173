/*
 * Maps a palette name to one of a fixed set of component instances that are built once, when the
 * class loads, and shared. Gates and the flip-flop use size 60, and the single-pin parts use 40.
 * Both interconnection points use 40/4 = 10. Asking twice for the same name returns the same
 * object, only moved to the new point.
 */
package secd;

import java.awt.Point;

import secd.componentes.And;
import secd.componentes.BiestableD;
import secd.componentes.Bombilla;
import secd.componentes.BufferTriestado;
import secd.componentes.Cero;
import secd.componentes.Componente;
import secd.componentes.Inversor;
import secd.componentes.Nand;
import secd.componentes.Nor;
import secd.componentes.Or;
import secd.componentes.PuntoInterconexion;
import secd.componentes.Uno;
import secd.componentes.Xor;

public class ComponentesCursor {

	/**
	 * Side length given to the larger symbols: the two-input gates and the D flip-flop.
	 */
	static int tamGrande = 60;
	/**
	 * Side length for the inverter, buffer, bulb and constants; divided by 4 it gives 10 for the
	 * points.
	 */
	static int tamPeq = 40;
	
	// Definición de todos los componentes posibles 
	
	static And and = new And(new Point (0,0),tamGrande);
	static Or or = new Or(new Point (0,0),tamGrande);
	static Xor xor = new Xor(new Point (0,0),tamGrande);
	static Nand nand = new Nand(new Point (0,0),tamGrande);
	static Nor nor = new Nor(new Point (0,0),tamGrande);
	
	static Inversor inversor = new Inversor(new Point (0,0),tamPeq);
	
	static BufferTriestado bufferTriestado = new BufferTriestado(new Point (0,0),tamPeq);
	
	static Bombilla bombilla = new Bombilla(new Point (0,0),tamPeq, null);
	static Uno uno = new Uno(new Point (0,0),tamPeq, null);
	static Cero cero = new Cero(new Point (0,0),tamPeq);

	static BiestableD biestableD = new BiestableD(new Point (0,0),tamGrande, null);
	
	// Punto de interconexión
	static PuntoInterconexion puntoInterconexion = new PuntoInterconexion(new Point (0,0),tamPeq/4, null);
	// Punto de interconexión con etiqueta
	static PuntoInterconexion puntoInterconexionEtiqueta = new PuntoInterconexion(new Point (0,0), tamPeq/4, null, true);
		
	// Crea un nuevo componente del tipo indicado en "nombreComponente". Si no es válido, devuelve null.
	public static Componente crearNuevoComponente (String nombreComponente, Point punto, AplicacionInterface aplicacion) {
		// Stays null when no name matches, and null is what the caller gets back. A null name
		// throws NullPointerException at the first equals.
		Componente c = null;

		//Según el componente seleccionado, se devuelve una referencia al correspondiente de la clase ComponentesCursor
		if (nombreComponente.equals("And")) c = and;
		if (nombreComponente.equals("Or")) c = or;
		if (nombreComponente.equals("Xor")) c = xor;
		if (nombreComponente.equals("Nand")) c = nand;
		if (nombreComponente.equals("Nor")) c = nor;
		
		if (nombreComponente.equals("Not")) c = inversor;
		
		if (nombreComponente.equals("Buffer Triestado")) c = bufferTriestado;
		
		if (nombreComponente.equals("Bombilla")) c = bombilla;
		if (nombreComponente.equals("Uno")) c = uno;
		if (nombreComponente.equals("Cero")) c = cero;
		
		if (nombreComponente.equals("Biestable")) c = biestableD;

		if (nombreComponente.equals("Punto")) c = puntoInterconexion;
		
		if (nombreComponente.equals("PuntoEtiqueta")) c = puntoInterconexionEtiqueta;
		
		// Only this name reaches aplicacion, so for every other name a null aplicacion is never
		// touched.
		if (nombreComponente.equals("ComponenteDefinido")) c = aplicacion.crearNuevoComponente(nombreComponente, punto);

		// The shared instance is moved, not copied, so a second call with the same name changes
		// the object returned by the first call.
		if (c != null) c.setCentro(punto);
		return c;
	}
	
	// Impide que sea clonado.
	@Override
	public Object clone() throws CloneNotSupportedException
	 {
		   // Throws every time, so these shared instances can never be copied through clone.
		   throw new CloneNotSupportedException();
	 }	
}
