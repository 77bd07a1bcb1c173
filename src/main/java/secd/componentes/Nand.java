package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Two-input NAND gate. Inputs are incoming slots 0 and 1, the output is outgoing slot 0, and an
 * unconnected slot reads as null.
 */
public class Nand extends Componente{

	/**
	 * posicionarPatillas reads centro and lado, so both setters must run before it.
	 */
	public Nand(Point point, int lado){
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	/**
	 * Writes the NAND of both inputs onto the output cable. Does nothing when there is no output
	 * cable.
	 */
	private void aplicarTablaVerdad() {
		Cable e0 = conexionesEntrantes.get(0);
		Cable e1 = conexionesEntrantes.get(1);
		Cable s0 = conexionesSalientes.get(0);

		//Si no hay cable de salida, salimos.
		if (s0 == null)
			return;

		ValorLogico valorE0;
		if (e0 != null) {
			valorE0 = e0.getValor();
		} else {
			valorE0 = ValorLogico.U;
		}

		ValorLogico valorE1;
		if (e1 != null) {
			valorE1 = e1.getValor();
		} else {
			valorE1 = ValorLogico.U;
		}

		// Unknown dominates: CERO on one input with slot 1 unconnected gives U, not UNO.
		if (valorE0 == ValorLogico.U || valorE1 == ValorLogico.U) {
			s0.setValor(ValorLogico.U);
		} else {
			// CERO with UNO gives UNO, and UNO with UNO gives CERO.
			if (valorE0 == ValorLogico.CERO || valorE1 == ValorLogico.CERO) {
				s0.setValor(ValorLogico.UNO);
			} else if (valorE0 == ValorLogico.UNO && valorE1 == ValorLogico.UNO) {
				s0.setValor(ValorLogico.CERO);
			} else {
				s0.setValor(ValorLogico.U);
			}
		}
	}

	/**
	 * Pull evaluation: the gates that drive both inputs are recomputed first, then this gate's
	 * table is applied once.
	 */
	@Override
	public void ejecutarLogicaInterna() throws Exception{
		// Reached again through a feedback loop: the output keeps its value for this pass.
		if (this.isEjecutandose())
			return;
		// While the flag is set, valorEntradasCambiado ignores notifications caused by the
		// upstream recomputation below.
		this.setEjecutandose(true);
		Cable e0 = conexionesEntrantes.get(0);
		Cable e1 = conexionesEntrantes.get(1);
		if (e0 != null)	{
			e0.getComponenteOrigen().ejecutarLogicaInterna();
		}
		if(e1 != null) {
			e1.getComponenteOrigen().ejecutarLogicaInterna();
		}
		// The flag is cleared before the table is applied.
		this.setEjecutandose(false);
		aplicarTablaVerdad();
	}


	@Override
	public Componente getCopiaComponente(){
		// Builds a new NAND and then sets orientacionEntrada, lado and grados from this one.
		Nand nuevaNand = new Nand(this.centro, this.grados);
		nuevaNand.orientacionEntrada = this.orientacionEntrada;
		nuevaNand.lado = this.lado;
		nuevaNand.grados = this.grados;
		nuevaNand.posicionarPatillas(nuevaNand.centro);
		return nuevaNand;
	}


	@Override
	public String getName() {
		return "Nand";
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// This unit is lado/12, while posicionarPatillas uses lado/6, so 6 drawing units cover the
		// same distance as 3 pin units. With lado=60 the input wires start at (-30, ±10), exactly
		// on the pins. They match exactly only when lado is a multiple of 12, and a lado below 12
		// gives unidad 0.
		int unidad = this.lado / 12;
		int centroX = (int)this.centro.getX();
		int centroY = (int)this.centro.getY();


		if (this.isSeleccionado()) {
			g.drawString("NAND", getCentro().x-17, getCentro().y+5);
		}

		// Only 0, 90, 180 and 270 draw a body; any other grados leaves just super.paint and the
		// label.
		if (grados == 0) {
			//Dibujamos los cables de entrada
			g.drawLine(centroX - 6*unidad, centroY - 2*unidad, centroX - 4*unidad, centroY - 2*unidad);
			g.drawLine(centroX - 6*unidad, centroY + 2*unidad, centroX - 4*unidad, centroY + 2*unidad);
			//Dibujamos el cable de salida
			g.drawLine(centroX + 5*unidad, centroY, centroX + 6*unidad, centroY);
			//Dibujamos la puerta central
			g.drawLine(centroX - 4*unidad, centroY - 4*unidad, centroX, centroY- 4*unidad);//Linea superior
			g.drawLine(centroX - 4*unidad, centroY + 4*unidad, centroX, centroY + 4*unidad);//Linea inferior
			g.drawLine(centroX - 4*unidad, centroY - 4*unidad, centroX - 4*unidad, centroY + 4*unidad);//Linea frontal
			//Dibujamos el 1/2 circulo de la puerta.
			g.drawArc(centroX - 4*unidad, centroY - 4*unidad, 8*unidad, 8*unidad, 90, -180);
			//Dibujamos el circulo de la puerta.
			g.drawOval(centroX + 4*unidad, centroY - unidad/2,unidad,unidad);

		} else if( grados == 90) {
			//Dibujamos los cables de entrada
			g.drawLine(centroX - 2*unidad, centroY - 6*unidad, centroX - 2*unidad, centroY - 4*unidad);
			g.drawLine(centroX + 2*unidad, centroY - 6*unidad, centroX + 2*unidad, centroY - 4*unidad);
			//Dibujamos el cable de salida
			g.drawLine(centroX, centroY + 5*unidad, centroX, centroY + 6*unidad);
			//Dibujamos la puerta central
			g.drawLine(centroX + 4*unidad, centroY - 4*unidad, centroX + 4*unidad, centroY);//Linea derecha
			g.drawLine(centroX - 4*unidad, centroY - 4*unidad, centroX - 4*unidad, centroY);//Linea izquierda
			g.drawLine(centroX - 4*unidad, centroY - 4*unidad, centroX + 4*unidad, centroY- 4*unidad);//Linea superior
			//Dibujamos el 1/2 circulo de la puerta.
			g.drawArc(centroX - 4*unidad, centroY - 4*unidad, 8*unidad, 8*unidad, 0, -180);
			//Dibujamos el circulo de la puerta.
			g.drawOval(centroX - unidad/2, centroY + 4*unidad,unidad,unidad);

		} else if( grados == 180) {
			//Dibujamos los cables de entrada
			g.drawLine(centroX + 6*unidad, centroY - 2*unidad, centroX + 4*unidad, centroY - 2*unidad);
			g.drawLine(centroX + 6*unidad, centroY + 2*unidad, centroX + 4*unidad, centroY + 2*unidad);
			//Draw the exit wire
			g.drawLine(centroX - 5*unidad, centroY, centroX - 6*unidad, centroY);
			//Draw the central gate
			g.drawLine(centroX + 4*unidad, centroY - 4*unidad, centroX, centroY- 4*unidad);//Superior
			g.drawLine(centroX + 4*unidad, centroY + 4*unidad, centroX, centroY + 4*unidad);//Inferior
			g.drawLine(centroX + 4*unidad, centroY - 4*unidad, centroX + 4*unidad, centroY + 4*unidad);//Frontal
			//Draw 1/2 of the circle gate.
			g.drawArc(centroX - 4*unidad, centroY - 4*unidad, 8*unidad, 8*unidad, 90, 180);
			//Draw the circle of the gate.
			g.drawOval(centroX - 5*unidad, centroY - unidad/2,unidad,unidad);

		} else if( grados == 270) {
			//Dibujamos los cables de entrada
			g.drawLine(centroX - 2*unidad, centroY + 6*unidad, centroX - 2*unidad, centroY + 4*unidad);
			g.drawLine(centroX + 2*unidad, centroY + 6*unidad, centroX + 2*unidad, centroY + 4*unidad);
			//Draw the exit wire
			g.drawLine(centroX, centroY - 5*unidad, centroX, centroY - 6*unidad);
			//Draw the central gate
			g.drawLine(centroX + 4*unidad, centroY + 4*unidad, centroX + 4*unidad, centroY);//Derecha
			g.drawLine(centroX - 4*unidad, centroY + 4*unidad, centroX - 4*unidad, centroY);//Izquierda
			g.drawLine(centroX - 4*unidad, centroY + 4*unidad, centroX + 4*unidad, centroY + 4*unidad);//Inferior
			//Draw the 1/2 circle of the gate.
			g.drawArc(centroX - 4*unidad, centroY - 4*unidad, 8*unidad, 8*unidad, 0, 180);
			//Draw the circle of the gate.
			g.drawOval(centroX - unidad/2, centroY - 5*unidad,unidad,unidad);

		}
	}


	@Override
	public void posicionarPatillas(Point centroComponente) {
		// Pins sit 3 units (lado/2) from the centre on the input or output side, with the inputs
		// one unit either side of the axis. Positions come from this.centro, and the argument is
		// not read.
		int unidad = this.lado / 6;
		int centroX = (int)this.centro.getX();
		int centroY = (int)this.centro.getY();
		entradas.clear();
		salidas.clear();

		if (grados == 0) {
			entradas.add(new Point(centroX -3*unidad,centroY -unidad));
			entradas.add(new Point(centroX -3*unidad,centroY +unidad));
			salidas.add(new Point(centroX +3*unidad,centroY));
		} else if (grados == 90) {
			entradas.add(new Point(centroX -1*unidad,centroY - 3*unidad));
			entradas.add(new Point(centroX +1*unidad,centroY - 3*unidad));
			salidas.add(new Point(centroX,centroY +3*unidad));
		} else if (grados == 180) {
			entradas.add(new Point(centroX +3*unidad,centroY -unidad));
			entradas.add(new Point(centroX +3*unidad,centroY +unidad));
			salidas.add(new Point(centroX -3*unidad,centroY));
		} else {
			entradas.add(new Point(centroX -1*unidad,centroY + 3*unidad));
			entradas.add(new Point(centroX +1*unidad,centroY + 3*unidad));
			salidas.add(new Point(centroX,centroY -3*unidad));
		}

	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		// Ignored while ejecutarLogicaInterna is pulling inputs. Otherwise the table is reapplied
		// right away.
		if (! this.isEjecutandose ()) {
			//Ahora el puerto puede modificar la salida y de esta forma podra transmitir las modificaciones generadas si el valor de salida cambia
			Cable cable = conexionesSalientes.get(0);
			if (cable != null) {
				ValorLogico valorAnterior = cable.getValor();
				aplicarTablaVerdad();
				// Propagates only on an actual change, so the chain of notifications stops at the
				// first gate whose output stays the same.
				if (valorAnterior != cable.getValor()) {
					cable.getComponenteDestino().valorEntradasCambiado();
				}
			}
		}
	}
}
