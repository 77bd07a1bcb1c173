/*
 * Models a two-input OR gate: it sets its output cable from two input cables, draws itself in four
 * orientations and places its pin points. Evaluation is either pulled through
 * ejecutarLogicaInterna, which recurses into each input's source before applying the truth table,
 * or pushed through valorEntradasCambiado, which recomputes and forwards a change downstream. The
 * ejecutandose flag, checked by both paths, cuts recursion around feedback loops. Drawing and pin
 * placement use the same unit of lado/6, so drawn wires meet the pins.
 */
package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

public class Or extends Componente{

	public Or(Point point, int lado) {
		this.setCentro(point);
		this.setLado(lado);

		this.posicionarPatillas(point);
	}

	/**
	 * Writes the OR of the two inputs onto the output cable. A missing input cable reads as U and
	 * any U input gives U, so UNO with U still yields U; otherwise one UNO gives UNO and only CERO
	 * with CERO gives CERO.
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
				s0.setValor(ValorLogico.UNO);
			} else if (valorE0 == ValorLogico.CERO && valorE1 == ValorLogico.CERO) {
				s0.setValor(ValorLogico.CERO);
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
		// Raised before visiting the sources so a cycle that leads back here returns immediately
		// instead of recursing.
		this.setEjecutandose(true);
		Cable e0 = conexionesEntrantes.get(0);
		Cable e1 = conexionesEntrantes.get(1);
		// Sources are evaluated first so the truth table reads current cable values.
		if (e0 != null)	{
			e0.getComponenteOrigen().ejecutarLogicaInterna();
		}
		if(e1 != null) {
			e1.getComponenteOrigen().ejecutarLogicaInterna();
		}
		// Cleared before the table is applied, so pushes from later changes are handled again.
		this.setEjecutandose(false);
		aplicarTablaVerdad();
	}


	@Override
	public Componente getCopiaComponente(){
		// Size and orientation are copied after construction and the pins rebuilt from them, since
		// the constructor positioned pins from its own arguments.
		Or nuevaOr = new Or(this.centro, this.grados);
		nuevaOr.orientacionEntrada = this.orientacionEntrada;
		nuevaOr.lado = this.lado;
		nuevaOr.grados = this.grados;
		nuevaOr.posicionarPatillas(nuevaOr.centro);
		return nuevaOr;
	}


	@Override
	public String getName() {
		return "Or";
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// With no negation bubble a single unit suffices; separacionPatillas holds the same value
		// and sets each input leg's distance from the axis.
		int unidad = this.lado / 6;
		int separacionPatillas = this.lado/6;
		int centroX = (int) this.centro.getX();
		int centroY = (int) this.centro.getY();

		if (this.isSeleccionado()) {
			g.drawString("OR", getCentro().x-8, getCentro().y + 5);
		}

		// For grados 0 the body arc's tip is at +2 unidad and the output line runs straight from
		// there to the pin at +3 unidad; lado 60 at centre (100,100) draws it from x 120 to 130.
		if (grados == 0) {

			//External line
			g.drawArc((int)(centroX - 5.0*unidad/2.0), centroY - 2*unidad, unidad, 4*unidad, 90, -180);

			//Interior line
			g.drawArc(centroX - 6*unidad, centroY - 2*unidad, 8*unidad, 4*unidad, 90, -180);

			//Lineas izquierda
			g.drawLine(centroX - 3*unidad,centroY - separacionPatillas, (int)(centroX - 1.55*unidad), centroY - separacionPatillas);
			g.drawLine(centroX - 3*unidad,centroY + separacionPatillas, (int)(centroX - 1.55*unidad), centroY + separacionPatillas);

			//Line to the right
			g.drawLine(centroX + 2*unidad,centroY,centroX + 3*unidad, centroY);

		} else if (grados == 90) {

			//Arco exterior superior
			g.drawArc(centroX - 2*unidad, (int)(centroY - 5.0*unidad/2.0),4*unidad, unidad, 0, -180);

			//Inferior interior
			g.drawArc(centroX - 2*unidad,centroY - 6*unidad, 4*unidad, 8*unidad, 0, -180);

			//Lineas de entrada
			g.drawLine(centroX - separacionPatillas,centroY - 3*unidad, centroX - separacionPatillas, (int)(centroY - 1.55*unidad));
			g.drawLine(centroX + separacionPatillas,centroY - 3*unidad, centroX + separacionPatillas, (int)(centroY - 1.55*unidad));

			//Linea de salida
			g.drawLine(centroX,centroY + 2*unidad,centroX, centroY + 3*unidad);

		} else if (grados == 180) {

			g.drawArc((int)(centroX + 3.0*unidad / 2.0), centroY - 2*unidad, unidad, 4*unidad, 90, 180);//Exterior superior
			g.drawArc(centroX - 2*unidad, centroY - 2*unidad, 8*unidad, 4*unidad, 90, 180);//Inferior interior

			//Lineas a la derecha
			g.drawLine(centroX + 3*unidad, centroY - separacionPatillas, (int)(centroX + 1.55*unidad), centroY - separacionPatillas);
			g.drawLine(centroX + 3*unidad, centroY + separacionPatillas, (int)(centroX + 1.55*unidad), centroY + separacionPatillas);

			//Linea a la izquierda
			g.drawLine(centroX - 2*unidad,centroY, centroX - 3*unidad, centroY);

		} else {

			g.drawArc(centroX - 2*unidad, (int)(centroY + 3.0*unidad / 2.0),4*unidad, unidad,   0, 180);//Exterior superior
			g.drawArc(centroX - 2*unidad, centroY - 2*unidad,4*unidad, 8*unidad,   -180, -180);//Inferior interior

			//Lineas de entrada
			g.drawLine(centroX - separacionPatillas,centroY + 3*unidad, centroX - separacionPatillas, (int)(centroY + 1.55*unidad));
			g.drawLine(centroX + separacionPatillas,centroY + 3*unidad, centroX + separacionPatillas, (int)(centroY + 1.55*unidad));

			//Linea de salida
			g.drawLine(centroX, centroY - 2*unidad ,centroX, centroY - 3*unidad);

		}
	}


	@Override
	public void posicionarPatillas(Point centroComponente) {
		int unidad = this.lado / 6;
		int separacionPatillas = this.lado/6;
		int centroX = (int)this.centro.getX();
		int centroY = (int)this.centro.getY();
		// Cleared first so each call rebuilds exactly two inputs and one output instead of
		// appending to old points.
		entradas.clear();
		salidas.clear();

		// Example: lado 60, centre (100,100), grados 0 gives inputs (70,90) and (70,110) and
		// output (130,100).
		if (grados == 0) {
			entradas.add(new Point(centroX -3*unidad,centroY -separacionPatillas));
			entradas.add(new Point(centroX -3*unidad,centroY +separacionPatillas));
			salidas.add(new Point(centroX +3*unidad,centroY));
		} else if (grados == 90) {
			entradas.add(new Point(centroX -separacionPatillas,centroY - 3*unidad));
			entradas.add(new Point(centroX +separacionPatillas,centroY - 3*unidad));
			salidas.add(new Point(centroX,centroY + 3*unidad));
		} else if (grados == 180) {
			entradas.add(new Point(centroX + 3*unidad,centroY - separacionPatillas));
			entradas.add(new Point(centroX + 3*unidad,centroY + separacionPatillas));
			salidas.add(new Point(centroX - 3*unidad,centroY));
		} else {
			// Every grados besides 0, 90 and 180 falls here, as in paint, with the output pin
			// above the centre.
			entradas.add(new Point(centroX - separacionPatillas,centroY + 3*unidad));
			entradas.add(new Point(centroX + separacionPatillas,centroY + 3*unidad));
			salidas.add(new Point(centroX,centroY - 3*unidad));
		}

	}

	@Override
	public void valorEntradasCambiado() throws Exception {
		// Skipped during a pull evaluation; otherwise the downstream component is notified only if
		// recomputing changes the output cable's value, which ends propagation at a stable gate.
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
