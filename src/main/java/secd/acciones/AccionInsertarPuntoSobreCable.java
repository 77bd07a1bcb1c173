package secd.acciones;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;

/**
 * Drops an interconnection point onto an existing cable: the cable is removed and replaced by two
 * cables, origin to point and point to destination, so the original flow direction is kept.
 */
public class AccionInsertarPuntoSobreCable extends AbstractAction{
	private static final long serialVersionUID = 1L;
    Circuito circuito = null;
    Componente componente = null;
    AplicacionInterface aplicacion = null;
    /**
     * Field initializers run before the constructor body, so this Cable is built with a null
     * circuito; the constructor then replaces it with the argument.
     */
    Cable cableAfectado = new Cable(circuito);
    /**
     * Passed to the undo edit while still empty, and filled only afterwards by
     * ponerPuntoSobreCable with the two cables, less any whose connection was refused.
     */
    ArrayList<Cable> cablesNuevos = new ArrayList<Cable>();
    
    /**
     * Pin indices chosen by calcularPatillasEntradaSalida: 0 left, 1 up, 2 right, 3 down.
     */
    private int patillaEntrada, patillaSalida;
        
	public AccionInsertarPuntoSobreCable(Circuito circuito, Componente componente, Cable cable,AplicacionInterface aplicacion) { 
		this.circuito = circuito;
		this.componente = componente;
		this.aplicacion = aplicacion;
		this.cableAfectado = cable;
	}

	public void actionPerformed(ActionEvent e) {
		// Count taken before the component is added; it is handed to the undo edit as the
		// component's position.
		int posicion = circuito.getNumeroElementos(); 
		// The edit is built before anything changes, and posted only after the change has
		// been applied.
		UndoableEdit	efectoDeLaAccion = new EfectoInsertarPuntoSobreCable(circuito,componente,posicion,this.cableAfectado,this.cablesNuevos);
		this.circuito.añadirComponente(componente);
		// Pins must sit at the current centre before ponerPuntoSobreCable asks for their
		// coordinates.
		this.componente.posicionarPatillas(this.componente.getCentro());		
		ponerPuntoSobreCable(this.componente,this.cableAfectado);
		// These cables are added only after the old cable was removed inside ponerPuntoSobreCable.
		for (Cable cable : cablesNuevos) {
			this.circuito.añadirConexion(cable);
		}
		this.aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		this.circuito.repaint(); 
    }// end method
	
	/**
	 * Calcula los valores que le corresponden a las patillas de salida y entrada del punto
	 * que inserta para que se mantenga un flujo adecuado de corriente por los cables.
	 */
	private void calcularPatillasEntradaSalida (Cable cable, PuntoInterconexion puntoInterconexion){
		ArrayList<Point> camino = cable.getCamino();
		Point punto = puntoInterconexion.getCentro();
		
		// indexOf uses Point.equals, so the centre must match a path vertex exactly. Not found
		// (-1) or the first vertex (0) falls to the default below.
		if (camino.indexOf(punto)>0){ // >0 porque si es el primer punto del cable, podemos pasar el punto al comp. destino
			Point puntoAnterior = camino.get(camino.indexOf(punto)-1);
			// The point must not be the last vertex, otherwise get(index+1) throws
			// IndexOutOfBoundsException.
			Point puntoPosterior = camino.get(camino.indexOf(punto)+1);
			
			// Según la posición que tenga el punto de conexión, la patilla de entrada y salida serán 0,1,2,3 siendo
			// 0 Izquierda | 1 Arriba | 2 Derecha | 3 Abajo
			// Las patillas se seleccionan según la posición de los puntos, en caso de ser iguales, se selecciona de forma arbitraria
			// De modo que el cable entra por un extremo y sale por el otro siempre.
			
			if ((punto.y == puntoPosterior.y) && (punto.x >= puntoPosterior.x)){ // Punto en el mismo extremo final
				patillaEntrada=2; //Derecha
				patillaSalida=0; //Izquierda
			} else if ((punto.y == puntoPosterior.y) && (punto.x < puntoPosterior.x)){ // Punto en el mismo extremo inicial
				patillaEntrada=0; //Izquierda
				patillaSalida=2; //Derecha
			} else if ((punto.x == puntoPosterior.x) && (punto.y < puntoPosterior.y)){ // Perpendicular abajo (hacia arriba)
				patillaEntrada=1; //Arriba
				patillaSalida=3; //Abajo
			} else { //Perpendicular arriba (hacia abajo)
				patillaEntrada=3; //Abajo
				patillaSalida=1; //Arriba					
			} 
	
			/* Aún quedan 8 posiciones relativas del punto respecto a sus puntos adyacentes en el cable:
					La siguiente tabla contiene todas las posibilidades del punto respecto a los cables, toda la información posible:
					 - Posición horizontal del punto respecto al punto anterior a él (izquierda o derecha), en caso de igualdad se toma como izquierda
					 - Posición vertical del punto respecto al punto posterior a él (arriba o abajo), en caso de igualdad se toma como arriba
					 - Posición horizontal del punto previo respecto al posterior (izquierda o derecha), de nuevo se toma izquierda.
					 -> Con estos tres valores se pueden definir las posiciones. En la parte superior del comentario se refleja esto último.
					 
							Prev    <=   Post
					x0	y0	x1	y1	x2	y2	int posic.	IzqArr ArrDer DerAba AbaIzq
					0	0	0	1	1	1	0	Izquierda/arriba		x		x
					0	0	0	1	1	0	1	Izquierda/abajo		
					0	1	0	0	1	1	2	Derecha/arriba
					0	1	0	0	1	0	3	Derecha/abajo																	
					1	0	0	1	0	1	4	Izquierda/arriba						x		x
					1	0	0	1	0	0	5	Izquierda/abajo		
					1	1	0	0	0	1	6	Derecha/arriba				x
					1	1	0	0	0	0	7	Derecha/abajo				x
		  */
			
			if ((punto.x==puntoAnterior.x) && (punto.y==puntoPosterior.y) &&
					(puntoPosterior.x>puntoAnterior.x) && (puntoAnterior.y>punto.y) && 
					(puntoPosterior.x>punto.x)){ // 0-1-1 -> Der-Abj
				patillaEntrada=3; // Abajo
				patillaSalida=2; // Derecha
			} else if ((punto.y==puntoAnterior.y) && (punto.x==puntoPosterior.x) &&
					(puntoAnterior.x>=puntoPosterior.x) && (puntoPosterior.y>punto.y) && 
					(puntoAnterior.x>punto.x)){ // 1-0-1 -> Der-Arr
				patillaEntrada=2; // Derecha
				
				patillaSalida=3; // Abajo
			} else if ((punto.x==puntoAnterior.x) && (punto.y==puntoPosterior.y) &&
					(puntoAnterior.x>puntoPosterior.x) && (puntoAnterior.y>punto.y) && 
					(puntoPosterior.x<punto.x)){ // 0-1-0 -> Izq-Abj
				patillaEntrada=3; // Abajo
				patillaSalida=0; // Izquierda
			} else if ((punto.x==puntoPosterior.x) && (punto.y==puntoAnterior.y) &&
					(puntoAnterior.x<=puntoPosterior.x) && (puntoPosterior.y>punto.y) && 
					(puntoAnterior.x<punto.x)){ // 1-1-0 -> Izq-Arr
				patillaEntrada=0; // Izquierda
				patillaSalida=3; // Abajo
			} else if ((punto.x==puntoAnterior.x) && (punto.y==puntoPosterior.y) &&
					(puntoAnterior.x>puntoPosterior.x) && (puntoAnterior.y<punto.y) && 
					(puntoPosterior.x<punto.x)){ // 1-0-0 -> Izq-Arr
				patillaEntrada=1; // Arriba
				patillaSalida=0; // Izquierda
			} else if ((punto.x==puntoPosterior.x) && (punto.y==puntoAnterior.y) &&
					(puntoAnterior.x<puntoPosterior.x) && (puntoPosterior.y<punto.y) && 
					(puntoAnterior.x<punto.x)){ // 0-0-0 -> Izq-Abj
				patillaEntrada=0; // Izquierda
				patillaSalida=1; // Arriba
			} else if ((punto.x==puntoAnterior.x) && (punto.y==puntoPosterior.y) &&
					(puntoPosterior.x>puntoAnterior.x) && (puntoAnterior.y<punto.y) && 
					(puntoPosterior.x>punto.x)){ // 1-0-1 -> Der-Arr
				patillaEntrada=1; // Arriba
				patillaSalida=2; // Derecha
			} else if ((punto.x==puntoPosterior.x) && (punto.y==puntoAnterior.y) &&
					(puntoAnterior.x>=puntoPosterior.x) && (puntoPosterior.y<punto.y) && 
					(puntoAnterior.x>punto.x)){ // 0-1-1 -> Der-Abj
				patillaEntrada=2; // Derecha
				patillaSalida=1; // Arriba
			}// end if and if else
		} else {
			// Default for a point that is not an interior vertex: enter left, leave right.
			patillaEntrada=0;
			patillaSalida=2;
		}// end else
	} // end calcularPatillasEntradaSalida
	
	
	/*Pone un punto de conexión sobre un cable, este método tiene en cuenta que puede ocurrir que
     * la conexión origen o destino del cable sea a un punto de interconexión (en ese caso el flujo de
     * corriente varía y por tanto hay que colocar de forma diferente las patillas de entrada
     * y salida del nuevo punto y modificar el flujo de los cables que se eliminen y los que se
     * añadan a modo de conexiones con el nuevo componente
     * No comprueba la colisión con otros componentes del circuito puesto que se espera ya calculado.
     * @param puntoNuevoComoComponente punto que se colocará sobre un cable, se crea como una
     * instancia de PuntoInterconexion por su similitud con Componente y para aprovechar métodos.
     * @param cable Cable sobre el cual se colocará el componente*/
	private void ponerPuntoSobreCable(Componente puntoNuevoComoComponente, Cable cable) {
    	// Only a PuntoInterconexion can be passed; any other Componente throws ClassCastException
    	// here.
    	PuntoInterconexion puntoNuevo = (PuntoInterconexion) puntoNuevoComoComponente;
		puntoNuevo.posicionarPatillas(puntoNuevoComoComponente.getCentro());
    	Componente componenteOrigen = cable.getComponenteOrigen();
		Componente componenteDestino = cable.getComponenteDestino();
		
		// Pins are chosen while the cable still holds its path, before it is removed below.
		calcularPatillasEntradaSalida(cable,puntoNuevo);
		
		// End coordinates are saved first; they are needed both to free the ends and to build the
		// two new cables.
		Point coordenadaOrigen = cable.getCoordenadaOrigen();
		Point coordenadaDestino = cable.getCoordenadaDestino();
		
		//Eliminamos el cable y dejamos los extremos libres
		try
		{
			this.circuito.borrarConexion(cable);
			componenteOrigen.desconectarExtremoCable(coordenadaOrigen);
			componenteDestino.desconectarExtremoCable(coordenadaDestino);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure is rethrown unchecked, so actionPerformed stops before it adds cables or
			// posts the edit.
			throw new RuntimeException(e.toString(),e);
		}
		
		// Creamos las conexiones del flujo del cable original añadiendo el elemento
		// Utiliando el método crear nuevo cable que conecta los puntos rápidamente igual como ocurre
		// con crear componente.
		Point puntoIntermedio = puntoNuevoComoComponente.getPatillaSalida(patillaEntrada);
		// The input pin gets the cable from the original origin, and the output pin gets
		// the cable to the original destination.
		cablesNuevos.add(this.circuito.crearNuevoCable(componenteOrigen,puntoNuevo, coordenadaOrigen, puntoIntermedio));
		puntoIntermedio = puntoNuevoComoComponente.getPatillaSalida(patillaSalida);
		cablesNuevos.add(this.circuito.crearNuevoCable(puntoNuevo,componenteDestino, puntoIntermedio, coordenadaDestino));
		// Un cable rechazado llega como null (crearNuevoCable ya avisó) y no se guarda.
		cablesNuevos.removeIf(c -> c == null);
				
	} // end method
	
} // end class
