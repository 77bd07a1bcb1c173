/*
 * Routes and draws a wire between two component terminals on the circuit canvas. recalcularCamino
 * runs the grid search in calcularCamino twice, once starting horizontal-first and once
 * vertical-first, and keeps the shorter result, falling back to a single straight segment when
 * both runs fail. Each search step moves offset pixels: obtenerCandidatos or
 * obtenerCandidatosXFirst rank the four neighbours, esFactible filters them, and a one-step
 * lookahead through estaSuperpuestoCableExistente steers away from segments of existing cables.
 * The connection methods give each end the other end's connection type so the components can
 * accept or reject the pairing. The end points and the destination component must be set before
 * routing, because the search reads them as shared fields rather than parameters.
 */
package secd.componentes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import secd.Aplicacion;
import secd.Circuito;
import secd.Idioma;
import secd.simulacion.GeneradorEntradas;

/**
 * A wire is a component whose whole shape is the routed point list; it has no pins of its own and
 * cannot be rotated.
 */
public class Cable extends Componente{
    /**
     * Supplies the scale, canvas size, component list and existing connections used while routing,
     * and the application object read by paint.
     */
    public Circuito circuito;
    /**
     * Start point of the wire; paint begins the polyline here and getCentro returns it, so the
     * value label is placed next to it.
     */
    private Point origen;
    private Point destino;
    /**
     * Points that follow origen in drawing order; a path built by calcularCamino ends with
     * destino. While null, paint draws nothing and contains returns false.
     */
    private ArrayList<Point> camino;
    /**
     * Logical value shown while simulating; it starts as U until the simulation sets it.
     */
    private ValorLogico valor = ValorLogico.U;
    /**
     * The two components joined by this wire, compared by identity in esConexionDe and
     * getOtroExtremo.
     */
    private Componente componenteOrigen;
    private Componente componenteDestino;
    /**
     * Flag that is only read and written through estaBorrado and setBorrado.
     */
    private boolean borrado = false;

    /**
     * Grid step in pixels for neighbour generation, arrival tests and hit tests; ajustarOffset
     * recomputes it before each of these uses.
     */
    private double offset = 5;

    /**
     * Only the circuit is stored; ends, points and path are filled in later through the setters
     * before routing or connecting.
     */
    public Cable(Circuito c) {
        circuito = c;
    }

    // Recalcula el offset a partir de la escala del circuito
    private void ajustarOffset() {
        // The offset is first reset to 5, so repeated calls do not compound; it is then divided by
        // factor once per step the scale lies below 1, or multiplied once per step above 1. With
        // factor 1.0, scale 3 gives two multiplications and offset stays 5.
        int escala = circuito.getEscala();
        double factor = 1.0;
        offset = 5;
        // Reducción
        if (escala < 1) {
            for (int i = 1; i > escala; i--) {
                offset = offset / factor;
            }
        }
        // Aumento
        else if (escala > 1) {
            for (int i = 1; i < escala; i++) {
                offset = offset * factor;          
            }
        }
    }



    private ArrayList<Point> calcularCamino(Point origen, 
            Point destino, ArrayList<Point> visitados, 
            boolean primeroHorizontal) {

        // Counts search steps; the main loop stops after 1000 of them.
        int longitudActual = 0;
        // The offset must be current before any candidate point or arrival test is computed.
        ajustarOffset();
        // A fresh Point, so the caller's origin object is not the one placed into the path.
        Point puntoActual = new Point(origen);
        ArrayList<Point> caminoResultado = new ArrayList<Point>();

        // If the origin is already one step from the destination, the path is just the destination
        // point.
        if (seAlcanzoDestino(puntoActual, destino)) {
                caminoResultado.add(destino);
                return caminoResultado;
            }

        // Local preference that is flipped below by the destination's rotation, by the distance
        // rule and by alternative candidates.
        boolean xFirst = primeroHorizontal;
        
        // Interconnection points are forced to 0 degrees, so their rotation never flips the
        // preference; this changes the component's stored rotation.
        if (componenteDestino instanceof PuntoInterconexion) {
            componenteDestino.setGrados(0);
        }
        // A destination rotated 90 or 270 degrees inverts the preference, so a run called with
        // primeroHorizontal true starts vertical-first.
        if ((componenteDestino.getGrados() == 90) ||
                (componenteDestino.getGrados() == 270)) {
            if (xFirst) {
                xFirst = false;
            }
            else {
                xFirst = true;
            }
        }

        // The entry orientation is derived from the destino field, not from the parameter;
        // obtenerCandidatos later reads it back through getOrientacionEntrada to order its
        // candidates.
        componenteDestino.setOrientacionEntrada(this.destino);

        // Caps the walk at 1000 steps, about 5000 pixels of travel with offset 5; reaching the cap
        // returns null.
        while (longitudActual < 1000) {
            
            // The distance is truncated to an int, so this fires only when it is exactly ten
            // steps. Example: offset 5, current (100,100), destination (130,140): 900 + 1600 =
            // 2500, root 50, equal to 10*5, so the preference flips.
            if (getDistanciaEntrePuntos(puntoActual, destino) == 10.0*offset) {
                if (xFirst) {
                    xFirst = false;
                }
                else {
                    xFirst = true;
                }
            }
            // Kept so the two-candidate case can restore the preference that was in force before
            // alternatives were tried.
            boolean xFirstAnterior = xFirst;
            //0: Calcular sucesor con el criterio de la distancia mínima a DESTINO
            ArrayList<Point> candidatos = obtenerCandidatos(puntoActual, visitados, xFirst);

            boolean volverAtras = false;
            // No feasible neighbour means this whole run fails; recalcularCamino then uses the
            // other run or the straight line.
            if (candidatos == null) {
                return null;
            }
            else {
                //Escoger candidato
                puntoActual = candidatos.get(0);//elegimos el primero porque es
                                                //el activo por defecto

                //1: Comprobar que dirección que vamos a añadir no siga el recorrido
                //   de un cable ya existente
                //  1.1: Si está superpuesto
                //       Obtener otro candidato y repetir paso 1
                Point sucesorActual = obtenerSucesorCandidato(puntoActual, visitados,xFirst);
                // Two-point segment from the candidate to its own first successor, used to tell
                // whether stepping there would run along an existing cable.
                ArrayList<Point> tramoSiguiente = new ArrayList<Point>();
                tramoSiguiente.add(puntoActual);
                tramoSiguiente.add(sucesorActual);
                // Index of the next alternative candidate to try if the current one overlaps.
                int i = 1;
                // Overlap is tolerated once the candidate is adjacent to the destination, so the
                // final approach is never rejected.
                while (estaSuperpuestoCableExistente(tramoSiguiente, circuito.getConexiones())
                        &&  (seAlcanzoDestino(puntoActual, destino) != true)) {
                    // With exactly two candidates no alternative is tried; the preference is
                    // restored and a backtrack is requested.
                    if (candidatos.size() == 2) {
                        // Con dos candidatos se restaura la preferencia
                        // anterior y se vuelve atrás
                        xFirst = xFirstAnterior;
                        volverAtras = true;
                        break;
                    }
                    // Every alternative has been tried, so a backtrack is requested and the last
                    // overlapping candidate is kept unless the backtrack replaces it.
                    if (candidatos.size() <= i) {
                        volverAtras = true;
                        break;
                    }

                    // Each alternative is checked with the opposite preference for its lookahead,
                    // and that flipped preference carries over into the next steps.
                    if (xFirst) {
                        xFirst = false;
                    }
                    else {
                        xFirst = true;
                    }
                    // Try the next alternative; the lookahead segment is rebuilt for it.
                    puntoActual = candidatos.get(i);
                    tramoSiguiente.clear();
                    sucesorActual = obtenerSucesorCandidato(puntoActual, visitados,xFirst);
                    tramoSiguiente.add(puntoActual);
                    tramoSiguiente.add(sucesorActual);
                    i++;
                }

                // 1.3: Volver atrás si no hay sucesores posibles en el nodo actual
                if (volverAtras && caminoResultado.size() >= 3) {
                    // Only the removal happens when this list is non-empty; null or empty leaves
                    // the current candidate in place.
                    candidatos = obtenerCandidatos(caminoResultado.get(caminoResultado.size() - 2), visitados, !xFirst);
                    if ((candidatos != null) && (candidatos.size() >= 1)) {
                        caminoResultado.remove(caminoResultado.size() - 1);
                        visitados.remove(visitados.size() - 1);
                        puntoActual = candidatos.get(0);
                    }
                }
                //Se añade el punto elegido a la trayectoria
                caminoResultado.add(puntoActual);
                visitados.add(puntoActual);
            }


            //2: Comprobar si hemos llegado a destino (si estamos a offset de distancia
            //   (el offset es la mínima distancia)
            if (seAlcanzoDestino(puntoActual, destino)) {
                caminoResultado.add(destino);
                return caminoResultado;
            }
            longitudActual++;
        }

        // Si hemos llegado hasta aquí es porque no se ha conseguido llegar hasta
        // un destino, por lo que no se ha logrado encontrar la trayectoria
        return null;
        
    }

    /**
     * Fallback path made of the destination alone; paint then draws one line from origen to
     * destino, which may be diagonal.
     */
    private ArrayList<Point> calcularCaminoDirecto() {
        ArrayList<Point> caminoDirecto = new ArrayList<Point>();
        caminoDirecto.add(destino);
        return caminoDirecto;
    }

    /**
     * Each end is told the other end's connection type so it can refuse an invalid pairing by
     * throwing. The origin is connected first; if the destination refuses, the origin end is
     * disconnected again and the exception is rethrown, so a failed call leaves neither end
     * attached to this wire.
     */
    public void conectarComponentes( Componente componenteOrigen,
                                    Point origen,
                                    Componente componenteDestino,
                                    Point destino)
                                    throws Exception {

        // Se obtiene el tipo de conexión del extremo destino, para pasárselo al
        // componente origen, y así poder hacer las restricciones de conexión.
        TipoConexion tipoDestino = componenteDestino.getTipoConexion(destino);
        // If this first call throws, nothing has been connected yet, so the exception simply
        // propagates.
        componenteOrigen.conectarExtremoCable(this, origen, tipoDestino);

        try {
            // Análogamente, el extremo destino recibe el tipo de conexión
            // del extremo origen
            TipoConexion tipoOrigen = componenteOrigen.getTipoConexion(origen);
            componenteDestino.conectarExtremoCable(this, destino, tipoOrigen);
        }
        catch (Exception e) {
            // Undoes the origin connection made above before reporting the destination's failure.
            componenteOrigen.desconectarExtremoCable(origen);
            throw e;
        }
        
    }

    /**
     * Used after an interconnection point splits a cable. Both types are read before any end is
     * connected. When both ends are SALIDA_BIESTADO the origin is connected first; in every other
     * case the destination is connected first.
     */
    public void conectarComponentesTrasPonerPuntoSobreCable(Componente componenteOrigen, Point origen,
                                                            Componente componenteDestino, Point destino)
                                                            throws Exception {
        TipoConexion tipoOrigen  = componenteOrigen.getTipoConexion(origen);
        TipoConexion tipoDestino = componenteDestino.getTipoConexion(destino);

        if ((tipoOrigen == TipoConexion.SALIDA_BIESTADO)
                && (tipoDestino == TipoConexion.SALIDA_BIESTADO)) {

            // En el componente origen se coloca el tipo de conexión destino
            componenteOrigen.conectarExtremoCable(this, origen, tipoDestino);

            // Ahora análogamente en el componente destino, se coloca el tipo
            // extremo origen
            componenteDestino.conectarExtremoCable(this, destino, tipoOrigen);
        }
        else {
            // Primero se conecta el destino con el tipo origen y después
            // el origen con el tipo destino
            componenteDestino.conectarExtremoCable(this, destino, tipoOrigen);
            componenteOrigen.conectarExtremoCable(this, origen, tipoDestino);
        }
    }

    /**
     * Hit test: true when p lies closer than offset to a path point with an even index (0, 2, 4
     * and so on). Example with offset 5: path point (100,100) and p (103,103) give 9 + 9 = 18,
     * root 4, which is below 5, so it hits. The origin is not in the path and is not tested.
     */
    public boolean contains (Point p) {
        ajustarOffset();
        if (camino != null) {
            for (int i = 0; i < camino.size(); i = i + 2) {
                Point p1 = camino.get(i);
                if (getDistanciaEntrePuntos(p1, p) < offset) {
                    return true;
                }

            }
        }
        else {
            return false;
        }
        return false;
    }

    /**
     * True when the two points appear as consecutive path points in either order. For example,
     * path [(10,5),(15,5)] matches the query ((15,5),(10,5)). A path that is null or has fewer
     * than two points never matches.
     */
    private boolean contienePuntos(Point puntoA, Point puntoB) {
        if (camino == null) {
            return false;
        }
        else if (camino.size() < 2) {
            return false;
        }
        
        for (int i = 0; i < camino.size() - 1; i++) {
            Point puntoCamino = camino.get(i);
            Point puntoSiguienteCamino = camino.get(i + 1);

            if ( (puntoCamino.equals(puntoA) && puntoSiguienteCamino.equals(puntoB))
                    || (puntoCamino.equals(puntoB) && puntoSiguienteCamino.equals(puntoA)) ) {

                return true;
            }
        }
        return false;
    }

    /**
     * Disconnects the destination end before the origin end, using the stored terminal points; a
     * missing component at either end is skipped.
     */
    public void desconectarComponentes()throws Exception {
        if (componenteDestino != null) {
            componenteDestino.desconectarExtremoCable(this.destino);
        }

        if (componenteOrigen != null) {
            componenteOrigen.desconectarExtremoCable(this.origen);
        }
    }

    /**
     * A wire draws no separate selection outline.
     */
    @Override
    public void dibujarSeleccionable(Graphics g) {
    }

    /**
     * Identity comparison: true when c is either end of this wire.
     */
    public boolean esConexionDe(Componente c) {
        if ((c == componenteDestino) || (c == componenteOrigen)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shown only at the advanced debug level while the mouse is over the wire; segment i is
     * written at x 360, y 220 + (i+1)*15, so the first line is at y 235.
     */
    private void escribirInfoCamino(Graphics g, Point p1, Point p2, int i) {
        if ((nivelDepuracion >= nivelDepuracionAvanzado)
                && (tieneRatonEncima)) {
            Font tipoLetra = new Font (g.getFont().getName(), Font.PLAIN, 10);
            g.setFont(tipoLetra);
            String infoTramo = "i: " + i
                    + " (" + p1.x + ", " + p1.y + ")"
                    + " - (" + p2.x + ", " + p2.y + ")";

            g.drawString(infoTramo, 360, 220 + (i + 1) * 15);
        }
    }

    /**
     * Writes the end coordinates under the same debug and hover condition; the origin line is at
     * (360,200) and the destination line is at a position scaled by the circuit scale, which is
     * (720,420) for scale 2.
     */
    private void escribirInformacionDepuracion(Graphics g) {
        if ((nivelDepuracion >= nivelDepuracionAvanzado)
                && (tieneRatonEncima)) {
            Font font = new Font (g.getFont().getName(), Font.PLAIN, 10);
            g.setFont(font);
            int extremoX = (int)this.origen.getX();
            int extremoY = (int)this.origen.getY();
            String infoExtremo = "Origen (" + extremoX + ", " + extremoY + ")";

            g.drawString(infoExtremo, 360, 200);
            
            extremoX = (int)this.destino.getX();
            extremoY = (int)this.destino.getY();
            infoExtremo = "Destino (" + extremoX + ", " + extremoY + ")";

            g.drawString(infoExtremo, 360 * circuito.getEscala(), 210 * circuito.getEscala());
        }
    }

    /**
     * The value label sits 10 pixels right of and 5 pixels above getCentro, which is the origin
     * point.
     */
    private void escribirValor(Graphics g) {
        g.drawString(getValor().toString(), getCentro().x + 10, getCentro().y - 5);
    }

    /**
     * A grid point is usable only when it lies strictly inside the canvas, was not visited in this
     * run, and no circuit component blocks a cable there. With a width of 800, x = 800 is rejected
     * and x = 795 is allowed. Each call scans the whole visited list and component list.
     */
    public boolean esFactible(Point punto, ArrayList<Point> visitados) {
        //Quitemos las zonas en las que NO queremos que vaya el cable
        //1: Que no se salga del lienzo
        if (punto.getX() <= 0) {
            return false;
        }
        if (punto.getY() <= 0) {
            return false;
        }
        if (punto.getX() >= circuito.getWidth()) {
            return false;
        }
        if (punto.getY() >= circuito.getHeight()) {
            return false;
        }
        //2: Que no tenga un punto que ya se ha visitado
        for (int i = 0; i < visitados.size(); i++) {
            Point p = visitados.get(i);
            if (p.equals(punto)) return false;
        }
        //3: Que no impida el paso a través de algún otro componente
        for (int i = 0; i < circuito.getComponentes().size(); i++) {
            Componente c = circuito.getComponentes().get(i);
            if (c.impidePasoCable(punto)) {
                return false;
            }
        }

        return true;
    }

    public boolean estaBorrado() {
        return borrado;
    }

    /**
     * Only the last two points of tramo are compared. null or fewer than two points counts as no
     * overlap.
     */
    private boolean estaSuperpuestoCableExistente(ArrayList<Point> tramo, ArrayList<Cable> conexiones) {
        if (tramo == null) {
            return false;
        }
        else if (tramo.size() <= 1) {
            return false;
        }

        // p1 is the far end of the segment and p2 its start, but contienePuntos matches both
        // orders, so the order here does not change the result.
        Point p1 = tramo.get(tramo.size() - 1);
        Point p2 = tramo.get(tramo.size() - 2);

        // Every cable in the circuit's connection list is checked, and the first match ends the
        // scan.
        for (int i = 0; i < conexiones.size(); i++) {
            Cable cable = conexiones.get(i);
            if (cable.contienePuntos(p1,p2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it alter this wire's drawn
     * path.
     */
    public ArrayList<Point> getCamino() {
        return camino;
    }

    /**
     * The origin point stands in for the centre, which is why the value label is drawn near the
     * origin.
     */
    @Override
    public Point getCentro() {
        return origen;
    }

    public Componente getComponenteDestino() {
        return componenteDestino;
    }

    public Componente getComponenteOrigen() {
        return componenteOrigen;
    }

    public Point getCoordenadaDestino () {
        return destino;
    }

    public Point getCoordenadaOrigen () {
        return origen;
    }

    /**
     * The copy is bound to the same circuit but has no ends, path or value; these are set
     * separately.
     */
    @Override
    public Componente getCopiaComponente() {
        return (new Cable(circuito));
    }

    /**
     * Each squared difference and the final root are truncated to int. (0,0)-(3,4) gives 9 + 16 =
     * 25 and a distance of 5; (0,0)-(1,1) gives 2, a root of 1.41, and a distance of 1.
     */
    private int getDistanciaEntrePuntos(Point p1, Point p2) {
        return (int)Math.sqrt( (int)Math.pow((p1.getX() - p2.getX()), 2.0)
                 + (int)Math.pow((p1.getY() - p2.getY()), 2.0) );
    }

    @Override
    public String getName() {
        return "Cable";
    }

    // Devuelve el otro extremo del cable, pasándole como parámetro cualquiera
    // de los extremos
    public Componente getOtroExtremo(Componente unExtremo) {
        // Identity comparison; returns null when the given component is at neither end.
        if (this.getComponenteOrigen() == unExtremo) {
            return this.getComponenteDestino();
        }
        else if (this.getComponenteDestino() == unExtremo) {
            return this.getComponenteOrigen();
        }
        else {
            return null;
        }
    }

    public ValorLogico getValor() {
        return valor;
    }

    /**
     * Vertical-first ranking of the four neighbours one offset away. Only feasible points are
     * returned, in preference order; the caller takes the first and uses the later ones as
     * alternatives. The result is null when no neighbour is feasible. A true xFirst delegates to
     * the horizontal-first variant.
     */
    private ArrayList<Point> obtenerCandidatos (Point origen, 
            ArrayList<Point> visitados, 
            boolean xFirst) {
        
        if (xFirst) {
            return obtenerCandidatosXFirst(origen, visitados);
        }
        
        int origenX = (int)origen.getX();
        int origenY = (int)origen.getY();
        int destinoX = (int)destino.getX();
        int destinoY = (int)destino.getY();
        // s1 to s4 are the left, up, right and down neighbours; each coordinate is truncated to
        // int after adding or subtracting offset.
        Point s1, s2, s3, s4;

        // Candidato izquierdo
        s1 = new Point ((int)(origenX - offset), origenY);
        // Candidato arriba
        s2 = new Point (origenX, (int)(origenY - offset));
        // Candidato derecha
        s3 = new Point ((int)(origenX + offset), origenY);
        // Candidato abajo
        s4 = new Point (origenX, (int)(origenY + offset));
        ArrayList<Point> sucesores = new ArrayList<Point>();

        // Margen para considerar la alineación entre el destino y el punto
        // actual
        double ajuste;

        // ajuste moves the line at which the destination counts as level with the current point.
        // Example: current y 100, destination y 104. With entry orientation 90, ajuste is 5, so
        // 104 > 105 fails and 104 < 105 holds: the destination is treated as above. With
        // orientation 0 it is treated as below.
        if (componenteDestino.getOrientacionEntrada() == 90) {
            ajuste = offset;
        }
        else if (componenteDestino.getOrientacionEntrada() == 270) {
            ajuste = -offset;
        }
        else {
            ajuste = 0.0;
        }

        // Si el destino está por debajo del punto actual...(considerando el ajuste)
        if (destinoY > origenY + ajuste) 
        {
            // When the destination is below, moving down is always tried first.
            if (esFactible(s4, visitados)) {
                sucesores.add(s4);
            }
            // Caso Todos
            if (destinoX > origenX) 
            {
                // If moving right is feasible it is followed by up and then left; otherwise the
                // order of left and up depends on the last move.
                if (esFactible(s3, visitados)) {
                    sucesores.add(s3);
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }
                // No se puede avanzar por s3: se prueban s1 y s2
                else if(vieneDeDerecha(visitados)) {
                    // vieneDeDerecha is true when the previous point lies one step to the right,
                    // that is when the last move went left; left is then kept ahead of up.
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                else {
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }                
            }
            else if (destinoX < origenX) {
                // Mirror of the right-hand case: left first, then right and up; if left is
                // blocked, the last move decides the order of right and up.
                if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                        if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                        }
                    }
                // Entonces es que no se puede por s1
                // Se prueban s3 y s2 según la procedencia del movimiento
                else if (vieneDeIzquierda(visitados)) {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                else {
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                }
            }
            // Si el destino está justo por debajo
            else {
                // Destination in the same column below: entry orientation 0 puts left before
                // right, any other orientation puts right before left, and up always comes last.
                if (componenteDestino.getOrientacionEntrada() == 0) {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                }
                else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }
            }
                // This return closes the below branch, so the later branches are not evaluated.
                if (sucesores.size() == 0) {
                    return null;
                }
                else {
                    return sucesores;
                }
        }
        // Si el destino está por arriba (cualquier destinoX)
        else if (destinoY < origenY + ajuste) {
            // The above branch mirrors the below branch, with up first and down taking the role
            // that up had there.
            if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
            if (destinoX > origenX) {
                if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                            if (esFactible(s4, visitados)) {
                                sucesores.add(s4);
                            }
                            if (esFactible(s1, visitados)) {
                                sucesores.add(s1);
                            }
                    }
                else if(vieneDeDerecha(visitados)) {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                }
                else {
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }
                }
                else if (destinoX < origenX) {
                    if (esFactible(s1, visitados)) {
                            sucesores.add(s1);
                            if (esFactible(s4, visitados)) {
                                sucesores.add(s4);
                            }
                            if (esFactible(s3, visitados)) {
                                sucesores.add(s3);
                            }
                        }
                    else if (vieneDeIzquierda(visitados)) {
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                    }
                    else {
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                    }

                } 
                else {
                    // Destination straight above: entry orientation 180 puts right before left,
                    // otherwise left comes first, and down is tried last.
                    if (componenteDestino.getOrientacionEntrada() == 180) {
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                        if (esFactible(s1, visitados)) {
                            sucesores.add(s1);
                        }
                    }
                    else {
                        if (esFactible(s1, visitados)) {
                            sucesores.add(s1);
                        }
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                }
                if (sucesores.size() == 0) {
                    return null;
                }
                else {
                    return sucesores;
                }
        }
        // Entonces es que el destino está en el mismo eje Y que origen,
        // por lo tanto habrá que encararse con el destino
        // Si el destino está a la derecha
        else if (destinoX > origenX) {
                // Destination level and to the right: right first, then down before up when the
                // entry orientation is 270, otherwise up before down, and left last.
                if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                if (componenteDestino.getOrientacionEntrada() == 270) {
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                        if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                        }
                    }
                    else {
                        if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                        }
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                    }
                if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
            }
        // Si el destino está a la izquierda
        else {
            // Destination level and to the left: left first, then down before up for orientation
            // 270. Otherwise encimaCentro on the current point puts up before down, and when it is
            // false down comes first. Right is tried last.
            if (esFactible(s1, visitados)) {
                    sucesores.add(s1);
                }
            if (componenteDestino.getOrientacionEntrada() == 270) {
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                else if (componenteDestino.encimaCentro(origen)) {
                    if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                        }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                }
                else {
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                        }
                }
            if (esFactible(s3, visitados)) {
                    sucesores.add(s3);
                }
        }
        // Reached only from the two level branches; null tells calcularCamino that this run has
        // failed.
        if (sucesores.size() == 0) {
            return null;
        }
        else {
            return sucesores;
        }
    }

    // Obtener candidatos con el criterio XFirst a TRUE
    // Es decir, avanza primero todo en la posición X hasta alcanzar al destino
    // y luego avanza hasta el destino
    private ArrayList<Point> obtenerCandidatosXFirst(Point origen, ArrayList<Point> visitados) {
        
        int origenX = (int)origen.getX();
        int origenY = (int)origen.getY();
        int destinoX = (int)destino.getX();
        int destinoY = (int)destino.getY();
        Point s1, s2, s3, s4;

        // Candidato izquierdo
        s1 = new Point ((int)(origenX - offset), origenY);
        // Candidato arriba
        s2 = new Point (origenX, (int)(origenY - offset));
        // Candidato derecha
        s3 = new Point ((int)(origenX + offset), origenY);
        // Candidato abajo
        s4 = new Point (origenX, (int)(origenY + offset));
        // No orientation adjustment is applied in this variant, so the side tests compare x values
        // directly.
        double ajuste = 0.0;

        ArrayList<Point> sucesores = new ArrayList<Point>();

        // Si el destino está a la derecha del punto actual
        if ((destinoX - ajuste) > origenX) 
        {
            // When the destination is to the right, moving right is always tried first.
            if (esFactible(s3, visitados)) {
                sucesores.add(s3);
            }
            // Caso Todos
            if (destinoY > origenY) 
            {
                // Destination right and below: if down is feasible it is followed by left and then
                // up. If down is blocked and the last move was upward (vieneDeAbajo), up is kept
                // ahead of left.
                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                // Entonces es que no se puede por s4
                // Por esto, daremos preferencia a los subidones o bajadones,
                // segun la procedencia del movimiento.
                else if(vieneDeAbajo(visitados)) {
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }
                else {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }                
            }
            else if (destinoY < origenY) {
                // Destination right and above: up first, then left and down; if up is blocked, a
                // last move downward (vieneDeArriba) keeps down ahead of left.
                if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                        if (esFactible(s1, visitados)) {
                            sucesores.add(s1);
                        }
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                    }
                // Entonces es que no se puede por s2
                // Se prueban s4 y s1 según la procedencia del movimiento
                else if (vieneDeArriba(visitados)) {
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }
                else {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                }
            }
            // Si el destino está justo por la derecha
            else {
                // Destination level and to the right: encimaCentro on the current point puts up
                // before down, otherwise down comes first, and left is tried last.
                if (componenteDestino.encimaCentro(origen)) {
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                }
                else {                
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                if (esFactible(s1, visitados)) {
                    sucesores.add(s1);
                }
            }
                if (sucesores.size() == 0) {
                    return null;
                }
                else {
                    return sucesores;
                }
        }
        else if ((destinoX - ajuste) < origenX) {
            // Left-hand mirror: left first, with right taking the role that left had in the
            // right-hand branch.
            if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
            if (destinoY > origenY) {
                if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                            if (esFactible(s3, visitados)) {
                                sucesores.add(s3);
                            }
                            if (esFactible(s2, visitados)) {
                                sucesores.add(s2);
                            }
                    }
                else if(vieneDeAbajo(visitados)) {
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                }
                else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                }
                else if (destinoY < origenY) {
                    if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                            if (esFactible(s3, visitados)) {
                                sucesores.add(s3);
                            }
                            if (esFactible(s4, visitados)) {
                                sucesores.add(s4);
                            }
                        }
                    else if (vieneDeArriba(visitados)) {
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                    }
                    else {
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                    }

                } 
                else {
                    // Destination level and to the left: the same up and down choice through
                    // encimaCentro, with right tried last.
                    if (componenteDestino.encimaCentro(origen)) {
                        if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                        }
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                    }
                    else {
                        if (esFactible(s4, visitados)) {
                            sucesores.add(s4);
                        }
                        if (esFactible(s2, visitados)) {
                            sucesores.add(s2);
                        }
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                }
                if (sucesores.size() == 0) {
                    return null;
                }
                else {
                    return sucesores;
                }
        }
        // Entonces es que el destino está en el mismo eje X que origen,
        // por lo tanto habrá que encararse con el destino
        // Si el destino está por debajo
        else if (destinoY > origenY) {
                // Same column with the destination below: down first, then left before right for
                // entry orientation 0 or right before left otherwise, and up last.
                if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                if (componenteDestino.getOrientacionEntrada() == 0) {
                        if (esFactible(s1, visitados)) {
                            sucesores.add(s1);
                        }
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                    }
                    else {
                        if (esFactible(s3, visitados)) {
                            sucesores.add(s3);
                        }
                        if (esFactible(s1, visitados)) {
                            sucesores.add(s1);
                        }
                    }
                if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
            }
        // Si el destino está por encima
        else {
            // Same column with the destination above: up first, the same left and right rule, and
            // down last.
            if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }
            if (componenteDestino.getOrientacionEntrada() == 0) {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                }
                else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }
            if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }
        }
        if (sucesores.size() == 0) {
            return null;
        }
        else {
            return sucesores;
        }
    }

    /**
     * One-step lookahead: returns the first ranked neighbour of the candidate. With no neighbour
     * it returns (0,0), which esFactible would never accept as a route point; the overlap test
     * then looks for a cable segment that ends at that point.
     */
    private Point obtenerSucesorCandidato(Point candidato, ArrayList<Point> visitados, boolean xFirst) {
        // Hacer un "lookahead" para ver si supone una intersección con alguna
        // conexión ya existente

        ArrayList<Point> sucesores = obtenerCandidatos(candidato, visitados, xFirst);
        if (sucesores != null) {
            return sucesores.get(0);
        }
        else {
            return new Point(0,0);
        }
    }

    /**
     * Draws a polyline from origen through every path point. The colour is the simulation colour
     * of the value, black, or red when selected.
     */
    @Override
    public void paint(Graphics g) {
        if (camino == null) {
            return;
        }
        super.paint(g);
        Point p1 = origen;

        // The circuit's application is cast to Aplicacion to read the simulation state and the
        // input generator.
        Aplicacion aplicacion = (Aplicacion) circuito.getAplicacion();
        GeneradorEntradas generadorEntradas = aplicacion.getGeneradorEntradas();
        if (aplicacion.isSimulando()) {

            ((Graphics2D)g).setStroke(wideStroke);

            // The colour is chosen from the current value before the possible reset, so the value
            // only shows as U on the next repaint.
            g.setColor(circuito.obtenerColor(valor));
            // When the input generator reports sinSimular, the stored value is set back to U.
            if ((generadorEntradas != null) && (generadorEntradas.getSinSimular() == true)) {
                valor = ValorLogico.U;
            }
            if (tieneRatonEncima) {
                escribirValor(g);
            }
        }
        // Si no está sobreseleccionado, le damos color negro
        else {
            if (!isSeleccionado()) {
                g.setColor(Color.BLACK);
            }
            // Si está sobreseleccionado, le damos color rojo
            else {
                g.setColor(Color.RED);
            }
        }

        // Selection red overrides the simulation colour chosen above.
        if (isSeleccionado()) {
            g.setColor(Color.RED);
        }

        // In simulation, hovering widens the stroke further, on top of the wide stroke already
        // set.
        if ((aplicacion.isSimulando()) && (tieneRatonEncima)) {
            ((Graphics2D)g).setStroke(ultraWideStroke);
        }

        // Each segment runs from the previous point, and the first from origen, because the path
        // list itself does not contain the origin.
        for (int i = 0; i < camino.size(); i++) {
            Point p2 = camino.get(i);
            g.drawLine(p1.x, p1.y, p2.x, p2.y);
            
            escribirInfoCamino(g, p1, p2, i);
            
            p1 = p2;
        }

        // The offset is refreshed before the debug text is drawn.
        ajustarOffset();
        escribirInformacionDepuracion(g);
    }//fin paint

    /**
     * A wire has no pins to place.
     */
    public void posicionarPatillas(Point centroComponente){
    }

    /**
     * Wires are never rotated.
     */
    public boolean puedeGirar() {
        return false;
    }

    /**
     * Computes both routes from fresh visited lists that hold only the origin, because
     * calcularCamino appends to the list it is given. The first run is horizontal-first and the
     * second vertical-first. The rules for choosing are: both null gives the straight line, one
     * null gives the other route, and both present give the route with fewer points. On a tie the
     * horizontal-first route wins. Example: 12 points against 9 picks the second run.
     */
    public boolean recalcularCamino(boolean modoSilencioso) {
        boolean error = false;
        ArrayList<Point> visitados = new ArrayList<Point>();
        visitados.add(origen);
        ArrayList<Point> camino1 = calcularCamino(origen, destino, visitados, true);
        // The second run starts again from a list that holds only the origin.
        visitados.clear();
        visitados.add(origen);
        ArrayList<Point> camino2 = calcularCamino(origen, destino, visitados, false);
        if ((camino1 == null) && (camino2 == null)) {
            this.camino = calcularCaminoDirecto();
        }
        else if ((camino1 == null) && (camino2 != null)) {
            this.camino = camino2;
        }
        else if ((camino1 != null) && (camino2 == null)) {
            this.camino = camino1;
        }
        else if ((camino1 != null) && (camino2 != null)) {
            if (camino1.size() <= camino2.size()) {
                this.camino = camino1;
            }
            else {
                this.camino = camino2;
            }
        }
        return error;
    }//fin recalcularCamino

    /**
     * Reconnects both ends with the stored components and points; a refusal is shown in a warning
     * dialog whose title comes from Idioma and is not rethrown.
     */
    public void reconectarComponentes() {
        try {
            conectarComponentes(   componenteOrigen,
                                this.origen,
                                componenteDestino,
                                this.destino);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(  null, e.getMessage(),
                                Idioma.getString("ErrorConectarComponentes"),
                                JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Same as reconectarComponentes, but uses the connection order for a cable that was split by a
     * point.
     */
    public void reconectarComponentesTrasPonerPuntoSobreCable() {
        try {
            conectarComponentesTrasPonerPuntoSobreCable(   componenteOrigen,
                                                    this.origen,
                                                    componenteDestino,
                                                    this.destino );
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(   null,
                                    e.getMessage(),
                                    Idioma.getString("ErrorConectarComponentes"),
                                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * True only when the point is exactly one offset away from the destination along an axis; the
     * destination itself gives false. With destination (100,100) and offset 5, the point (100,95)
     * gives true, while (100,100) and (103,100) give false.
     */
    private boolean seAlcanzoDestino(Point puntoActual, Point puntoDestino) {
        int origenX = (int)puntoActual.getX();
        int origenY = (int)puntoActual.getY();
        int destinoX = (int)puntoDestino.getX();
        int destinoY = (int)puntoDestino.getY();

        if (
                ( (origenX == destinoX) && (origenY == destinoY + offset))
                ||( (origenX == destinoX) && (origenY == destinoY - offset))
                ||((origenX == destinoX + offset) && (origenY == destinoY))
                ||((origenX == destinoX - offset) && (origenY == destinoY))
           )
                {
                    return true;
                }
        else return false;
    }

    public void setBorrado(boolean t) {
        borrado = t;
    }

    /**
     * Replaces the routed path with the given list as is; paint and contains use it directly.
     */
    public void setCamino(ArrayList<Point> nuevoCamino) {
        camino = nuevoCamino;
    }

    public void setComponenteDestino(Componente destino) {
        componenteDestino = destino;
    }

    public void setComponenteOrigen(Componente origen) {
        componenteOrigen = origen;
    }

    /**
     * The destination point is also read by the candidate ranking and by setOrientacionEntrada, so
     * it must be set before recalcularCamino.
     */
    public void setDestino (Point p) {
        destino = p;
    }

    /**
     * The origin is where paint starts drawing and the first point placed into the visited list
     * during routing.
     */
    public void setOrigen (Point p) {
        origen = p;
    }

    public void setValor (ValorLogico v) {
        valor = v;
    }

    /**
     * True when the previous visited point lies one offset below the last one, that is when the
     * last move was upward. Example: (50,105) then (50,100) gives true. Fewer than two points
     * gives false.
     */
    private boolean vieneDeAbajo(ArrayList<Point> visitados) {
        if (visitados.size() < 2) {
            return false;
        }
        Point p1 = visitados.get(visitados.size() - 1);
        Point p2 = visitados.get(visitados.size() - 2);
        
        if (p1.y + offset == p2.y) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True when the previous point lies one offset above the last one, so the last move went
     * downward.
     */
    private boolean vieneDeArriba(ArrayList<Point> visitados) {
        if (visitados.size() < 2) {
            return false;
        }
        Point p1 = visitados.get(visitados.size() - 1);
        Point p2 = visitados.get(visitados.size() - 2);

        if (p1.y - offset == p2.y) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True when the previous point lies one offset to the right, so the last move went left.
     */
    private boolean vieneDeDerecha(ArrayList<Point> visitados) {
        if (visitados.size() < 2) {
            return false;
        }
        Point p1 = visitados.get(visitados.size() - 1);
        Point p2 = visitados.get(visitados.size() - 2);

        if (p1.x + offset == p2.x) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True when the previous point lies one offset to the left, so the last move went right; fewer
     * than two visited points gives false.
     */
    private boolean vieneDeIzquierda (ArrayList<Point> visitados) {
        if (visitados.size() < 2) {
            return false;
        }
        Point p1 = visitados.get(visitados.size() - 1);
        Point p2 = visitados.get(visitados.size() - 2);

        if (p1.x - offset == p2.x) {
            return true;
        }
        else {
            return false;
        }
    }
    
}//fin clase Cable
