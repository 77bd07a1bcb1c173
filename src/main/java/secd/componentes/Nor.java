/*
 * Models a two-input NOR gate on the circuit canvas: it sets its output cable from two input
 * cables, draws the gate in one of four orientations and places its pin points. Values are pulled
 * by ejecutarLogicaInterna, which first evaluates the components feeding each input and then
 * applies the truth table. They are pushed by valorEntradasCambiado, which re-applies the table
 * and notifies the downstream component only when the output changes. Both paths check the shared
 * ejecutandose flag so a feedback loop cannot recurse forever, and drawing and pin placement share
 * the unit lado/6, so drawn legs end on the pin points.
 */
package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

public class Nor extends Componente{

	public Nor(Point point, int lado){
		this.setCentro(point);
		this.setLado(lado);

		// Pins are placed only after centre and size are set, because their coordinates are
		// computed from both together with the current grados field.
		this.posicionarPatillas(point);
	}

	/**
	 * Writes the NOR of the two inputs onto the output cable. A missing input cable counts as U,
	 * and any U input makes the output U; otherwise one UNO forces CERO and only CERO with CERO
	 * gives UNO, e.g. CERO and UNO yield CERO.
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

		if (valorE0 == ValorLogico.U || valorE1 == ValorLogico.U) {
			s0.setValor(ValorLogico.U);
		} else {
			if (valorE0 == ValorLogico.UNO || valorE1 == ValorLogico.UNO) {
				s0.setValor(ValorLogico.CERO);
			} else if (valorE0 == ValorLogico.CERO && valorE1 == ValorLogico.CERO) {
				s0.setValor(ValorLogico.UNO);
			} else {
				s0.setValor(ValorLogico.U);
			}
		}
	}

	@Override
	public void ejecutarLogicaInterna() throws Exception{
		// Reached again through a feedback loop: the output keeps its value for this pass.
		if (this.isEjecutandose())
			return;
		// Set before recursing, so a path from an upstream component back to this gate returns at
		// once, and pushes through valorEntradasCambiado are ignored while evaluation runs.
		this.setEjecutandose(true);
		Cable e0 = conexionesEntrantes.get(0);
		Cable e1 = conexionesEntrantes.get(1);
		// Each input's source is evaluated first so the cable values read by the truth table are
		// up to date.
		if (e0 != null)	{
			e0.getComponenteOrigen().ejecutarLogicaInterna();
		}
		if(e1 != null) {
			e1.getComponenteOrigen().ejecutarLogicaInterna();
		}
		this.setEjecutandose(false);
		aplicarTablaVerdad();
	}

	@Override
	public Componente getCopiaComponente() {
		// The constructor places pins with its own arguments; lado and grados are then copied
		// field by field and the pins recomputed, since posicionarPatillas reads both.
		Nor nuevaNor = new Nor(this.centro, this.grados);
		nuevaNor.orientacionEntrada = this.orientacionEntrada;
		nuevaNor.lado = this.lado;
		nuevaNor.grados = this.grados;
		nuevaNor.posicionarPatillas(nuevaNor.centro);
		return nuevaNor;
	}

	@Override
	public String getName() {
		return "Nor";
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// Integer division: lado 60 gives unidad 10 and a bubble diameter unidadBola of 5, while
		// lado 10 gives 1 and 0.
		int unidad = this.lado / 6;
		int unidadBola = this.lado / 12;
		int centroX = (int)this.centro.getX();
		int centroY = (int)this.centro.getY();
		int separacionPatillas = this.lado/6;

		if (this.isSeleccionado()) {
			g.drawString("NOR", getCentro().x-12, getCentro().y + 5);
		}


		// Orientation 0 points the output right: the back curve spans -2.5 to -1.5 unidad, the
		// body arc's box spans -6 to +2 unidad so its tip is at +2 unidad, the bubble follows, and
		// the output line runs on to the pin at +3 unidad; the other branches rotate this layout.
		if (grados == 0) {
			//Linea exterior superior
			g.drawArc((int)(centroX - 5.0*unidad/2.0),centroY - 2*unidad, unidad, 4*unidad, 90, -180);
			//Linea exterior inferior
			g.drawArc(centroX - 6*unidad, centroY - 2*unidad, 8*unidad, 4*unidad, 90, -180);

			//Pata superior
			g.drawLine(centroX - 3*unidad,centroY - separacionPatillas, (int)(centroX - 1.55*unidad), centroY - separacionPatillas);
			//Pata inferior
			g.drawLine(centroX - 3*unidad,centroY + separacionPatillas, (int)(centroX - 1.55*unidad), centroY + separacionPatillas);
			//Circulo
			g.drawOval(centroX + 2*unidad,centroY - unidadBola/2,unidadBola,unidadBola);
			//Linea de salida
			g.drawLine(centroX + 2*unidad + unidadBola,centroY,centroX + 3*unidad,centroY);

		} else if (grados == 90) {
			//Linea exterior superior
			g.drawArc(centroX - 2*unidad, (int)(centroY - 5.0*unidad/2.0),4*unidad, unidad, 0, -180);
			//Linea exterior inferior
			g.drawArc(centroX - 2*unidad,centroY - 6*unidad, 4*unidad, 8*unidad, 0, -180);

			//line to the left
			g.drawLine(centroX - separacionPatillas,centroY - 3*unidad, centroX - separacionPatillas, (int)(centroY - 1.55*unidad));
			//line to the right
			g.drawLine(centroX + separacionPatillas,centroY - 3*unidad, centroX + separacionPatillas, (int)(centroY - 1.55*unidad));
			//Draw the circle
			g.drawOval(centroX - unidadBola/2,centroY + 2*unidad,unidadBola, unidadBola);
			//Output Wire
			g.drawLine(centroX,centroY + 2*unidad + unidadBola,centroX, centroY + 3*unidad);

		} else if (grados == 180) {
			//Superior
			g.drawArc((int)(centroX + 3.0*unidad / 2.0), centroY - 2*unidad, unidad, 4*unidad, 90, 180);
			//Inferior
			g.drawArc(centroX - 2*unidad, centroY - 2*unidad, 8*unidad, 4*unidad, 90, 180);

			//Bar to the right
			g.drawLine(centroX + 3*unidad, centroY - separacionPatillas, (int)(centroX + 1.55*unidad), centroY - separacionPatillas);
			//Bar to the right
			g.drawLine(centroX + 3*unidad, centroY + separacionPatillas, (int)(centroX + 1.55*unidad), centroY + separacionPatillas);
			//Draw the circle
			g.drawOval(centroX - 2*unidad - unidadBola, centroY - unidadBola/2, unidadBola, unidadBola);
			//Draw output wire
			g.drawLine(centroX - 2*unidad - unidadBola, centroY, centroX - 3*unidad, centroY);

		} else {
			//Exterior superior
			g.drawArc(centroX - 2*unidad, (int)(centroY + 3.0*unidad / 2.0),4*unidad, unidad,   0, 180);
			//Exterior inferior
			g.drawArc(centroX - 2*unidad, centroY - 2*unidad,4*unidad, 8*unidad,   -180, -180);

			//Draw the bar to the left
			g.drawLine(centroX - separacionPatillas,centroY + 3*unidad, centroX - separacionPatillas, (int)(centroY + 1.55*unidad));
			//Draw the bar to the right
			g.drawLine(centroX + separacionPatillas,centroY + 3*unidad, centroX + separacionPatillas, (int)(centroY + 1.55*unidad));
			//Draw the circle
			g.drawOval(centroX - unidadBola/2,centroY - 2*unidad - unidadBola,unidadBola, unidadBola);
			//Draw the output
			g.drawLine(centroX, centroY - 2*unidad - unidadBola ,centroX, centroY - 3*unidad);
		}
	}

	@Override
	public void posicionarPatillas(Point centroComponente) {
		// Pins sit half a lado from the centre along the gate's axis and one sixth of lado to
		// either side; lado 60, centre (100,100), grados 0 gives inputs (70,90), (70,110) and
		// output (130,100). The lists are cleared so repeated calls, as in getCopiaComponente, do
		// not pile up points.
		int unidad = this.lado / 6;
		int separacionPatillas = this.lado/6;
		int centroX = (int)this.centro.getX();
		int centroY = (int)this.centro.getY();
		entradas.clear();
		salidas.clear();

		if (grados == 0) {
			entradas.add(new Point(centroX - 3*unidad,centroY - separacionPatillas));
			entradas.add(new Point(centroX - 3*unidad,centroY + separacionPatillas));
			salidas.add(new Point(centroX + 3*unidad,centroY));
		} else if (grados == 90) {
			entradas.add(new Point(centroX - separacionPatillas,centroY - 3*unidad));
			entradas.add(new Point(centroX + separacionPatillas,centroY - 3*unidad));
			salidas.add(new Point(centroX,centroY + 3*unidad));
		} else if (grados == 180) {
			entradas.add(new Point(centroX + 3*unidad,centroY - separacionPatillas));
			entradas.add(new Point(centroX + 3*unidad,centroY + separacionPatillas));
			salidas.add(new Point(centroX - 3*unidad,centroY));
		} else {
			// Any grados other than 0, 90 or 180 gets this layout, inputs below and output above,
			// matching the last branch of paint.
			entradas.add(new Point(centroX - separacionPatillas,centroY + 3*unidad));
			entradas.add(new Point(centroX + separacionPatillas,centroY + 3*unidad));
			salidas.add(new Point(centroX,centroY - 3*unidad));
		}

	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		// Ignored while ejecutarLogicaInterna is evaluating this gate. Otherwise the output is
		// recomputed and the downstream component is told only when the value differs, so
		// propagation stops once a chain settles; with no output cable nothing happens.
		if (! this.isEjecutandose ()) {
			//Ahora el puerto puede modificar la salida y de esta forma podra transmitir las modificaciones generadas si el valor de salida cambia
			Cable cable = conexionesSalientes.get(0);
			if (cable != null) {
				ValorLogico valorAnterior = cable.getValor();
				aplicarTablaVerdad();
				if (valorAnterior != cable.getValor()) {
					cable.getComponenteDestino().valorEntradasCambiado();
				}
			}
		}
	}
}
