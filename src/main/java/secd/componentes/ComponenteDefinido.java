package secd.componentes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.Circuito.Direccion;
import secd.Idioma;
import secd.acciones.AccionInsertarCable;
import secd.acciones.AccionInsertarComponente;
import secd.io.GestorFicheros;
import secd.utilidades.Distancia;

public class ComponenteDefinido extends Componente
{
    private String         nombre;           //Nombre del componente
    private Circuito       circuito;         //Apuntador al circuito
    /** Posiciones de las entradas y salidas respecto al centro del componente */
    private ArrayList<Distancia> offsetsEntradas, offsetsSalidas;
    private boolean        mostrarPatillas = true;
    private int            anchoDibujo, altoDibujo, ancho, alto;
    private String         id;
    //Los mapeos guardan la correspondencia entre la etiqueta de cada
    //PuntoInterconexion del circuito de la macro y la posición de la patilla
    //que lo representa en este componente.
    public Hashtable<String,Integer> mapeoEntradas=new Hashtable<String,Integer>(),
                                     mapeoSalidas=new Hashtable<String,Integer>();


    /**
     * Pin points are not computed here; they stay empty until posicionarPatillas runs, for example
     * from paint.
     */
    public ComponenteDefinido(ComponenteDefinido componenteOrigen, Point punto,
	                          Circuito cir)
    {
        grados=0;
        centro=punto;
        setLado(componenteOrigen.altoDibujo+20);
        nombre=componenteOrigen.nombre;
        anchoDibujo=componenteOrigen.anchoDibujo;
        altoDibujo=componenteOrigen.altoDibujo;
        ancho=componenteOrigen.ancho;
        alto=componenteOrigen.alto;
        offsetsEntradas=new ArrayList<Distancia>(componenteOrigen.offsetsEntradas);
        offsetsSalidas=new ArrayList<Distancia>(componenteOrigen.offsetsSalidas);
        mapeoEntradas=new Hashtable<String,Integer>(componenteOrigen.mapeoEntradas);
        mapeoSalidas=new Hashtable<String,Integer>(componenteOrigen.mapeoSalidas);
        circuito=cir;
    }


    public ComponenteDefinido(Point point, int ancho_dibujo, int alto_dibujo,
                              String nombre,
                              ArrayList<Distancia> posicion_entradas,
                              ArrayList<Distancia> posicion_salidas,
                              Hashtable<String,Integer> mapeoEntradas, Hashtable<String,Integer> mapeoSalidas,
                              boolean ver_nombre_patillas,
                              Circuito circuito)
    {
        grados=0;
        this.nombre=nombre;
        this.circuito=circuito;
        this.offsetsEntradas=posicion_entradas;
        this.offsetsSalidas=posicion_salidas;
        this.mapeoEntradas=new Hashtable<String,Integer>(mapeoEntradas);
        this.mapeoSalidas=new Hashtable<String,Integer>(mapeoSalidas);
        this.mostrarPatillas=ver_nombre_patillas;

        setCentro(point);
        // Ten pixels are added on each side of the drawing for the pin stubs (borde=10). For
        // example, anchoDibujo 60 gives ancho 80, so the outer edge is 40 px from the centre and
        // the drawn box edge is 30 px from it.
        ancho=ancho_dibujo + 20;
        alto=alto_dibujo + 20;
        altoDibujo=alto_dibujo;
        anchoDibujo=ancho_dibujo;
        setLado(alto_dibujo+20);

        //Calculamos la posición de las patillas.
        posicionarPatillas(point);
    }


    /**
     * This constructor keeps the caller's mapping tables and offset lists themselves, so later
     * changes to them show up here. The other constructor copies the tables.
     */
    public ComponenteDefinido(Point point, int anchoDibujo, int altoDibujo,
                              String nombre,
                              ArrayList<Distancia> posicionEntradas,
                              ArrayList<Distancia> posicionSalidas,
                              Hashtable<String,Integer> mapeoEntradas,
                              Hashtable<String,Integer> mapeoSalidas,
                              Circuito circuito)
    {
        grados=0;
        this.nombre=nombre;
        this.circuito=circuito;
        this.offsetsEntradas=posicionEntradas;
        this.offsetsSalidas=posicionSalidas;

        setCentro(point);
        ancho=anchoDibujo + 20;
        alto=altoDibujo + 20;
        this.altoDibujo=altoDibujo;
        this.anchoDibujo=anchoDibujo;
        this.mapeoEntradas=mapeoEntradas;
        this.mapeoSalidas=mapeoSalidas;
        setLado(altoDibujo+20);

        //Calculamos la posición de las patillas.
        posicionarPatillas(point);
    }


    /**
     * Carga el circuito que es el diseño de la macro en un nuevo circuito.
     * @return La lista de elementos del circuito del subcircuito a simular.
     * @throws Exception Si se produce un error cargando el circuito o si no se ha
     * fijado el path del proyecto.
     */
    private ArrayList<Componente> cargarSubcircuitos() throws Exception
    {
        AplicacionInterface aplicacion=circuito.getAplicacion();
        Circuito circuitoTemporal=new Circuito(aplicacion);
        GestorFicheros gestorFicheros=new GestorFicheros(
            circuitoTemporal,aplicacion);
        ArrayList<Componente> componentesSubcircuito;

        File path=((Aplicacion)aplicacion).getProyecto().getPath();
        if(path==null)
            throw new Exception(
                "Error en cargarSubcircuitos: no está fijado el path del proyecto");

        //Cargamos el subcircuito primero, desde el path del proyecto y el
        //subdirectorio asociado al circuito, si lo hay.
        String pathProyecto=((Aplicacion)aplicacion).getProyecto().
            getPath().toString();
        String nombreConExtension=nombre+".cir";
        String pathCircuito=(aplicacion.getPathCircuito(nombreConExtension)!=null) ?
                aplicacion.getPathCircuito(nombreConExtension).toString() : "";
        // With no circuit subdirectory, pathCircuito is "" and the path ends in a bare separator.
        String nuevaRuta=pathProyecto + File.separator + pathCircuito;
        try{
          gestorFicheros.cargarCircuito(nuevaRuta,nombre,false,false,false);
        }
        catch(Exception e){
            // Only the message of the cause is kept, prefixed with the localized "Cargando" text
            // and the macro name.
            throw new Exception(Idioma.getString("Cargando") + " " + nombre + ": " +
                                e.getMessage());
        }
        componentesSubcircuito=circuitoTemporal.getComponentes();

        //Guardamos eso cargado.
        circuito.getAplicacion().getSubcircuitosSimulados().put(getId(),componentesSubcircuito);

        return componentesSubcircuito;
    }


    //Sobreescribe el método de la superclase.
    public boolean contains(Point p)
    {
        // Hit area is the full outline plus 2 px per side. For example, centre (100,60) with 80×60
        // gives Rectangle(58,28,84,64).
        int x=(int)centro.getX()-ancho/2;
        int y=(int)centro.getY()-alto/2;
        Rectangle rectangulo=new Rectangle(x-2,y-2,ancho+4,alto+4);
        if(rectangulo.contains(p))
            return true;
        else
            return false;
    }


    //Sobreescribe el método de la superclase.
    public void dibujarSeleccionable(Graphics g)
    {
        int x=(int)centro.getX()-ancho/2;
        int y=(int)centro.getY()-alto/2;
        Color colorAnterior=g.getColor();
        g.setColor(new Color(255,255,175));
        g.fillRect(x,y,ancho,alto);
        g.setColor(colorAnterior);
    }


    //Sobreescribe el método homónimo de la superclase.
    public void ejecutarLogicaInterna() throws Exception
    {
        // The flag makes each macro run at most once per simulation pass, however many downstream
        // components ask for it; one reached again through a feedback loop returns as well.
        if(simulacionCompletada || isEjecutandose())
            return;

        setEjecutandose(true);

        //Ejecutamos a todos los componentes anteriores a todas las entradas antes
        //de ejecutar la lógica interna de nada.
        for(int i=0;i<entradas.size();i++){
            // conexionesEntrantes is indexed like entradas, with null for an unconnected pin.
            // Upstream components run first so the incoming cables hold this pass's values.
            Cable cable=conexionesEntrantes.get(i);
            if(cable!=null)
                cable.getComponenteOrigen().ejecutarLogicaInterna();
        }

        // A cached subcircuit is reused, but its components must have their completion flags
        // cleared, or they would return at once with last pass's values.
        ArrayList<Componente> componentesSubcircuito=circuito.getAplicacion().getSubcircuitosSimulados().
            get(getId());
        if(componentesSubcircuito!=null){  //Hemos cargado y simulado previamente.
            //Volvemos a marcar todos como instrucciones pendientes de ejecutar.
            for(int i=0;i<componentesSubcircuito.size();i++){
                Componente comp=componentesSubcircuito.get(i);
                comp.setSimulacionCompletada(false);
            }
        }
        else
          componentesSubcircuito=cargarSubcircuitos();  //Cargamos el subcircuito.

        //Asignamos el valor de las entradas del subcircuito (puntos de interconexión
        //que sean de entrada) según los valores de los cables "de fuera" que llegan
        //a esta macro.
        for(int i=0;i<componentesSubcircuito.size();i++){
            Componente c=componentesSubcircuito.get(i);
            if(c instanceof PuntoInterconexion){
                PuntoInterconexion p=(PuntoInterconexion)c;
                if(p.esEntrada()){
                    //Localizamos el cable de fuera cuya etiqueta es la misma que
                    //la de este punto de interconexión.
                    Integer numeroEntrada=mapeoEntradas.get(p.getEtiqueta());
                    if(numeroEntrada!=null){
                        // The mapped index selects the pin's cable in the same order as entradas.
                        Cable cable=conexionesEntrantes.get(numeroEntrada);
                        if(cable!=null)
                          p.setValor(cable.getValor());
                    }
                }
            }
        }

        //Ejecutamos la lógica interna solamente para las puntos de interconexión
        //que sean de salida.
        for(int i=0;i<componentesSubcircuito.size();i++){
            Componente c=componentesSubcircuito.get(i);
            if(c instanceof PuntoInterconexion){
                PuntoInterconexion p=(PuntoInterconexion)c;
                if(p.esSalida())
                    p.ejecutarLogicaInterna();
            }
        }

        //Hacemos que los nuevos valores de las salidas de la macro (y por tanto,
        //los valores entrantes a los componentes que conectaban con las salidas de
        //la macro) sean los valores de salida de los puntos de interconexión dentro
        //de la macro.
        for(int i=0;i<componentesSubcircuito.size();i++){
            Componente c=componentesSubcircuito.get(i);
            if(c instanceof PuntoInterconexion){
                PuntoInterconexion p=(PuntoInterconexion)c;
                if(p.esSalida()){
                  Integer numeroSalida=mapeoSalidas.get(p.getEtiqueta());
                  if(numeroSalida!=null){
                    Cable cable=conexionesSalientes.get(numeroSalida);
                    if(cable!=null)
                      cable.setValor(p.getValor());
                  }
                }
            }
        }

        simulacionCompletada=true;
        setEjecutandose(false);
    }


	/**
	 * Each zone is a 20-px band centred on one edge (edge ±10), spanning the whole side. Corner
	 * points fall in two zones, so each caller's order of checks decides.
	 */
	public boolean estaAbajo(Point patilla)
	{
		int centroX=(int)centro.getX();
		int centroY=(int)centro.getY();

		int borde=10;
		Rectangle zonaInferior=new Rectangle(centroX-ancho/2,centroY+alto/2-borde,
			                                 ancho,2*borde);
		return zonaInferior.contains(patilla);
	}


    public boolean estaArriba(Point patilla)
    {
        int centroX=(int)centro.getX();
		int centroY=(int)centro.getY();

		int borde=10;
		Rectangle zonaSuperior=new Rectangle(centroX-ancho/2,centroY-alto/2-borde,
			                                 ancho,2*borde);
		return zonaSuperior.contains(patilla);
    }


    public boolean estaEnDerecha(Point patilla)
    {
		int centroX=(int)centro.getX();
		int centroY=(int)centro.getY();

		int borde=10;
		Rectangle zonaDerecha=new Rectangle(centroX+ancho/2-borde,centroY-alto/2,
			                                2*borde,alto);
		return zonaDerecha.contains(patilla);
    }


    public boolean estaEnIzquierda(Point patilla)
    {
		int centroX=(int)centro.getX();
		int centroY=(int)centro.getY();

		int borde=10;
		Rectangle zonaIzquierda=new Rectangle(centroX-ancho/2-borde,centroY-alto/2,
			                                  2*borde,alto);
		return zonaIzquierda.contains(patilla);
    }


    /**
     * Devuelve el alto total del componente, incluido el espacio de las patillas.
     */
    public int getAlto()
    {
        return alto;
    }


    public int getAltoDibujo()
    {
        return altoDibujo;
    }


    public int getAncho()
    {
        return ancho;
    }


    public int getAnchoDibujo()
    {
        return anchoDibujo;
    }


    /**
     * Devuelve el nombre particular de esta macro, distinto del genérico 'Definido'.
     */
    public String getNombreEspecifico()
    {
        return nombre;
    }


    public Circuito getCircuito()
    {
        return circuito;
    }


    public Componente getCopiaComponente()
    {
        // The copy shares the offset lists but gets its own copies of the mapping tables.
        ComponenteDefinido copia=new ComponenteDefinido(
            centro,anchoDibujo,altoDibujo,nombre,offsetsEntradas,offsetsSalidas,
            mapeoEntradas,mapeoSalidas,mostrarPatillas,circuito);
        copia.orientacionEntrada=orientacionEntrada;
        copia.lado=this.lado;
        copia.posicionarPatillas(copia.centro);
        copia.grados=this.grados;

        return copia;
    }


    /**
     * The id is the name followed by the centre's Point.toString(), e.g. "sumador" at (100,60)
     * gives "sumadorjava.awt.Point[x=100,y=60]". It is the key of the simulated-subcircuit table,
     * so a cached subcircuit is only found again while the macro keeps the same centre.
     */
    public String getId()
    {
        id=getNombreEspecifico() + getCentro().toString();
        return id;
    }


    /**
     * Returns the larger of the full width and height, not the lado field.
     */
    public int getLado()
    {
        if(ancho > alto)
            return ancho;
        else
            return alto;
    }


    public Hashtable<String,Integer> getMapeoEntradas()
    {
        return mapeoEntradas;
    }


    public Hashtable<String,Integer> getMapeoSalidas()
    {
        return mapeoSalidas;
    }


    public boolean getMostrarPatillas()
    {
        return mostrarPatillas;
    }


    public String getName()
    {
        return "Definido";
    }


    /**
     * This is a reverse lookup over the label-to-index table. Integer unboxing compares by value.
     * If two labels share an index, the one the enumeration yields first wins. It returns null
     * when no label has index i.
     */
    public String getNombreEntrada(int i)
    {
        //Obtenemos las etiquetas o nombres de las entradas asignadas por el usuario.
        Enumeration<String> claves=mapeoEntradas.keys();
        String clave;
        Integer valor;
        while(claves.hasMoreElements()){
          clave=claves.nextElement();
          valor=mapeoEntradas.get(clave);
          if(valor==i)
            return clave;
        }
        return null;
    }


    public String getNombreSalida(int i)
    {
        Enumeration<String> claves=mapeoSalidas.keys();
        String clave;
        Integer valor;
        while(claves.hasMoreElements()){
          clave=claves.nextElement();
          valor=mapeoSalidas.get(clave);
          if(valor==i)
            return clave;
        }
        return null;
    }


    public ArrayList<Distancia> getOffsetsEntradas()
    {
        return offsetsEntradas;
    }


    public ArrayList<Distancia> getOffsetsSalidas()
    {
        return offsetsSalidas;
    }


    /**
     * This may load the subcircuit from disk, so it can throw. A null label never matches.
     */
    private PuntoInterconexion getPuntoInterconexion(String nombreSalida) throws Exception
    {
        //Obtenemos los componentes del circuito a simular.
        ArrayList<Componente> componentesSubcircuito=circuito.getAplicacion().
            getSubcircuitosSimulados().get(getId());
        if(componentesSubcircuito==null)
          componentesSubcircuito=cargarSubcircuitos();  //Cargamos el subcircuito.

        for(int i=0;i<componentesSubcircuito.size();i++){
            Componente comp=componentesSubcircuito.get(i);
            if(comp instanceof PuntoInterconexion){
                PuntoInterconexion p=(PuntoInterconexion)comp;
                if(p.getEtiqueta()!=null && p.getEtiqueta().equals(nombreSalida))
                    return p;
            }
        }

        return null;
    }


    /**
     * Inputs are always two-state. Outputs are two- or three-state depending on the inner
     * interconnection point, which may need loading. It returns INDEFINIDO when the point hits no
     * pin.
     */
    public TipoConexion getTipoConexion(Point punto) throws Exception
    {
        //Comprobamos si dicho punto corresponde con alguna de las entradas del
        //componente.
        boolean encontrada=false;
        int i=0;
        TipoConexion tipoConexion=TipoConexion.INDEFINIDO;

        for(i=0;i<entradas.size();i++){
            Point entrada=entradas.get(i);
            if(pertenecePuntoPatilla(punto,entrada)){
                encontrada=true;
                tipoConexion=TipoConexion.ENTRADA_BIESTADO;
                break;  //Encontrada.
            }
        }
        if(!encontrada){   //Comprobamos ahora entre las salidas del componente.
            for(i=0;i<salidas.size();i++){
                Point salida=salidas.get(i);
                if(pertenecePuntoPatilla(punto,salida)){
                    encontrada=true;
                    tipoConexion=getTipoConexionSalida(i);
                    break;
                }
            }
        }

        return tipoConexion;
    }


    public TipoConexion getTipoConexionSalida(int i) throws Exception
    {
        // A pin with no label gives a null name, which matches no point and ends in the exception
        // below.
        String nombreSalida=getNombreSalida(i);
        PuntoInterconexion p=getPuntoInterconexion(nombreSalida);

        if(p==null){
            String mensaje="Error al obtener la salida " + nombreSalida +
                           " del componente " + nombre;
            throw new Exception(mensaje);
        }

        TipoConexion tipoConexion;
        if(p.hayEntradaTriestado())
            tipoConexion=TipoConexion.SALIDA_TRIESTADO;
        else
            tipoConexion=TipoConexion.SALIDA_BIESTADO;

        return tipoConexion;
	}


    //Sobreescribe el método de la superclase.
    public boolean impidePasoCable(Point punto)
    {
        int x=(int)centro.getX()-ancho/2;
        int y=(int)centro.getY()-alto/2;
        // Cables are kept 1 px clear of the outline.
        Rectangle rectangulo=new Rectangle(x-1,y-1,ancho+2,alto+2);
        if(rectangulo.contains(punto))
            return true;
        else
            return false;
    }


    //Sobreescribe el método de la superclase.
    public boolean impidePasoCableComponenteDestino(Point punto)
    {
        int x=(int)centro.getX()-ancho/2;
        int y=(int)centro.getY()-alto/2;
        // Shrunk 2 px per side so a cable can end on a pin at the edge of the destination macro.
        Rectangle rectangulo=new Rectangle(x+2,y+2,ancho-4,alto-4);
        if(rectangulo.contains(punto))
            return true;
        else
            return false;
    }


    /**
     * Imprime verticalmente el texto 'texto' en las coordenadas origen_x y origen_y
     */
    private void imprimeTextoVertical(String texto, int origen_x, int origen_y,
                              Graphics g)
    {
        String letra="";
        int offset=0;

        FontMetrics     fontMetrics;
        fontMetrics=g.getFontMetrics();
        // Letters are spaced at two thirds of the font height.
        double tamañoUnaLetra=(double)fontMetrics.getHeight()*2/3;

        if (texto==null)
            throw new Error("Error del programa: intento de escribir texto vertical para " +
                ""+"el componente: "+getNombreEspecifico());
        for (int i=0; i<texto.length(); i++){
            // Compound assignment truncates to int on each step. For example, height 13 gives a
            // step of 8.67, and the offsets run 8, 16, 24. The first letter is drawn one step
            // below origen_y.
            offset+=tamañoUnaLetra;
            letra=""+texto.charAt(i);
            g.drawString(letra,origen_x,(origen_y+offset));
        }
    }


    public void paint(Graphics g)
    {
        super.paint(g);

        int centroX=(int)centro.getX();
		int centroY=(int)centro.getY();

		final int borde=10;

		//Dibujamos el contenido del rectángulo, con el texto.
		g.drawRect(centroX-anchoDibujo/2,centroY-altoDibujo/2,anchoDibujo,altoDibujo);
        //El texto en su sitio.
  		Font tipoLetra=new Font(g.getFont().getName(),Font.PLAIN,10);
  		g.setFont(tipoLetra);
  		FontMetrics fontMetrics=g.getFontMetrics();
        int width=fontMetrics.stringWidth(nombre);  //Ancho del string
  		int height=fontMetrics.getAscent();
        // Adding a quarter of the ascent to the baseline brings the name near the vertical centre.
        g.drawString(nombre,centroX-width/2,centroY+height/4);

        // Pins are recomputed on every paint, so they follow any change of centre.
        posicionarPatillas(centro);
        //Cambiamos a una fuente menor para pintar los nombres de las patillas.
  		tipoLetra=new Font(g.getFont().getName(),Font.PLAIN,9);
  		g.setFont(tipoLetra);
  		fontMetrics=g.getFontMetrics();

        pintarEntradas(g,borde,fontMetrics);
        pintarSalidas(g,borde,fontMetrics);
    }


    private void pintarEntradas(Graphics g, int borde, FontMetrics fontMetrics)
    {
        //Pintamos las entradas a este componente definido.
        for(int i=0;i<entradas.size();i++){
            Point p=entradas.get(i);
            String nombre=getNombreEntrada(i);

            // A pin with no label cannot be drawn; this stops painting with an error.
            if(nombre==null)
              throw new Error("No se puede encontrar el nombre de la entrada " + i +
                              " para el componente " + getNombreEspecifico() + ".\n" +
                              "Pruebe a intentar rehacer la macro.");

            pintarNombrePatilla(g,nombre,borde,fontMetrics,p,true);
        }
    }


    private void pintarNombrePatilla(Graphics g, String nombre, int borde,
                                     FontMetrics fontMetrics, Point p,
                                     boolean esEntrada)
    {
        // This direction is kept if the point lies in no edge zone. Checks go left, right, top,
        // bottom.
        Direccion direccion=Direccion.DireccionAbajo;

        if(estaEnIzquierda(p)){
         if(mostrarPatillas){
          int width=fontMetrics.stringWidth(nombre);
          int height=fontMetrics.getAscent();
          g.drawString(nombre,p.x+borde-width,p.y+height/4-5);
         }
         g.drawLine(p.x,p.y,p.x+borde,p.y);
         if(esEntrada)
             direccion=Direccion.DireccionDerecha;
         else
             direccion=Direccion.DireccionIzquierda;
        }
        else if(estaEnDerecha(p)){
         if(mostrarPatillas){
          int height=fontMetrics.getAscent();
          g.drawString(nombre,p.x-borde+2,p.y+height/4-5);
         }
         g.drawLine(p.x,p.y,p.x-borde,p.y);
         if(esEntrada)
             direccion=Direccion.DireccionIzquierda;
         else
             direccion=Direccion.DireccionDerecha;
        }
        else if(estaArriba(p)){
         if(mostrarPatillas){
          int origenX=p.x-7;
          // This places the vertical text so it ends above the stub. For example, a 3-letter name
          // with font height 12 has a step of 8, so origenY = p.y+10-24-5 = p.y-19 and letters
          // fall at p.y-11, -3 and +5.
          int origenY=p.y+borde-
                      (int)((double)nombre.length()
                      *((double)fontMetrics.getHeight()*2
                      /3))-5;
          imprimeTextoVertical(nombre,origenX,origenY,g);
         }
         g.drawLine(p.x,p.y,p.x,p.y+borde);
         if(esEntrada)
             direccion=Direccion.DireccionAbajo;
         else
             direccion=Direccion.DireccionArriba;
        }
        else if (estaAbajo(p)){
         if(mostrarPatillas){
          int origenX=p.x-7;
          int origenY=p.y-borde+2;
          imprimeTextoVertical(nombre,origenX,origenY,g);
         }
         g.drawLine(p.x,p.y,p.x,p.y-borde);
         if(esEntrada)
             direccion=Direccion.DireccionArriba;
         else
             direccion=Direccion.DireccionAbajo;
        }
        if(circuito.getMostrarFlechas()){
            int desp=0;
            circuito.dibujarFlecha(g,p,direccion,desp);
        }
    }


    private void pintarSalidas(Graphics g, int borde, FontMetrics fontMetrics)
    {
        //Pintamos las salidas de este componente definido.
        for(int i=0;i<salidas.size();i++){
            Point p=salidas.get(i);
            String nombre=getNombreSalida(i);

            if(nombre==null)
              throw new Error("No se puede encontrar el nombre de la salida " + i +
                              " para el componente " + getNombreEspecifico());

            pintarNombrePatilla(g,nombre,borde,fontMetrics,p,false);
        }
    }


    /**
     * Calcula la posicion actual de las patillas de entrada y salida.
     */
    public void posicionarPatillas(Point centroComponente)
    {
        int centroX=(int)centro.getX();
        int centroY=(int)centro.getY();

        entradas.clear();
        salidas.clear();

        for(int i=0;i<offsetsEntradas.size();i++){
            Distancia d=offsetsEntradas.get(i);
            Point entrada=new Point(centroX+d.x,centroY+d.y);

            //Guardamos en el array.
            entradas.add(entrada);
        }

        for(int i=0;i<offsetsSalidas.size();i++){
            Distancia d=offsetsSalidas.get(i);
            Point salida=new Point(centroX+d.x,centroY+d.y);

            //Guardamos en el array.
            salidas.add(salida);
        }
    }


    /**
     * Indica si es posible o no rotar el componente.
     * @return False, las macros no se pueden rotar.
     */
    public boolean puedeGirar()
    {
        //En esta clase se considera que no es posible rotar.
        return false;
    }


    /**
     * Le relaciona al punto de interconexión punto con su posición de entrada.
     */
    public void setMapeoEntrada(PuntoInterconexion punto, int posicion)
    {
        // Keyed by label, so a second point with the same label replaces the index.
        mapeoEntradas.put(punto.getEtiqueta(),posicion);
    }


    public void setMapeoSalida(PuntoInterconexion punto, int posicion)
    {
        mapeoSalidas.put(punto.getEtiqueta(),posicion);
    }


    public void setMostrarPatillas(boolean mostrar)
    {
        mostrarPatillas=mostrar;
    }


    /**
     * Fija el nombre particular de esta macro, distinto del genérico 'Definido'.
     */
    public void setNombreEspecifico(String nombreEspecifico)
    {
        nombre=nombreEspecifico;
    }


    public void setOrientacionEntrada(Point puntoEntrada)
    {
      // Right-side points and points outside every zone both fall through to 180.
      if (estaEnIzquierda(puntoEntrada))
        orientacionEntrada=0;
      else if (estaAbajo(puntoEntrada))
        orientacionEntrada=270;
      else if (estaArriba(puntoEntrada))
        orientacionEntrada=90;
      else
        orientacionEntrada=180;
    }


    /**
     * Detecta si hay entradas o salidas no conectadas y coloca un punto de interconexión.
     */
    public void situarPuntos()
    {
        int numeroPatilla=0;
        // The input loop must run before distancia is reassigned below; inputs always use 40 px.
        int distancia=40;

        //Primero situaremos los nodos de entrada que no estén conectados.
        for(int i=0;i<getNumeroEntradas();i++){
            if(!estaEntradaConectada(getPatillaEntrada(i))){
                //Nos guardamos el punto de la entrada, porque el de salida lo construimos
                //en base a éste.
                Point puntoComponenteDefnt=getPatillaEntrada(i);
                Point puntoPatilla=(Point)puntoComponenteDefnt.clone();

                //Aumentamos con una cierta distancia el punto de entrada para situar su
                //correspondiente punto de conexión.
                //Obtenemos la posición de la patilla de salida correspondiente.
                if(estaEnDerecha(puntoPatilla)){
                    puntoPatilla.x+=distancia;
                    numeroPatilla=0;
                }
                else if(estaAbajo(puntoPatilla)){
                    puntoPatilla.y+=distancia;
                    numeroPatilla=1;
                }
                else if(estaEnIzquierda(puntoPatilla)){
                    puntoPatilla.x-=distancia;
                    numeroPatilla=2;
                }
                else if(estaArriba(puntoPatilla)){
                    puntoPatilla.y-=distancia;
                    numeroPatilla=3;
                }

                //Construimos un punto temporal e intentamos redondear su ubicación.
                PuntoInterconexion auxiliar=new PuntoInterconexion(puntoPatilla,10,circuito);
                Point puntoRedondeado=circuito.redondearPunto(auxiliar.getCentro());
                //Creamos de verdad el componente.
                PuntoInterconexion puntoInterconexion=(PuntoInterconexion) circuito.getAplicacion().
                crearNuevoComponente("Punto",puntoRedondeado);
                puntoInterconexion.setEtiqueta(this.getNombreEntrada(i));
                puntoInterconexion.posicionarPatillas(puntoInterconexion.getCentro());

                //Si suponemos que este componente no va a solaparse con otro, entonces hay
                //que crearlo y el cable que lo enlaza con el componente definido.
                if(!circuito.caeFuera(auxiliar) &&
                   !circuito.hayComponenteEn(puntoInterconexion.getCentro())){
                  //Añadimos el componente.
                  AccionInsertarComponente accion=new AccionInsertarComponente(circuito,
                      puntoInterconexion,circuito.getAplicacion(),true);
                  accion.actionPerformed(new ActionEvent(this,1,"AddComponent"));

                  //Añadimos el cable que lo conecta.
                  Cable cable=circuito.crearNuevoCable(puntoInterconexion,this,
                    puntoInterconexion.getPatillaSalida(numeroPatilla),puntoComponenteDefnt);
                  AbstractAction accionCable=new AccionInsertarCable(circuito,cable,
                      circuito.getAplicacion());
                  accionCable.actionPerformed(new ActionEvent(this,1,"AddCable"));
                }
            }
        }

        //Luego situaremos los nodos de salida que no estén conectados.
        for(int i=0;i<getNumeroSalidas();i++){
            //Colocamos los puntos de interconexión a una distancia de los pins del
            //componente que depende de la longitud del nombre de la salida.
            if(!estaSalidaConectada(getPatillaSalida(i))){
                Point puntoComponenteDefnt=getPatillaSalida(i);
                Point puntoPatilla=(Point)puntoComponenteDefnt.clone();

                //Obtenemos la posición de la patilla de salida correspondiente y
                //aumentamos con una cierta distancia el punto de salida para situar su
                //correspondiente punto de conexión.
                distancia=45+this.getNombreSalida(i).length()*4;
                if(estaEnDerecha(puntoPatilla)){
                    puntoPatilla.x+=distancia;
                    numeroPatilla=0;
                }
                else if(estaAbajo(puntoPatilla)){
                    puntoPatilla.y+=distancia;
                    numeroPatilla=1;
                }
                else if(estaEnIzquierda(puntoPatilla)){
                    puntoPatilla.x-=distancia;
                    numeroPatilla=2;
                }
                else if(estaArriba(puntoPatilla)){
                    puntoPatilla.y-=distancia;
                    numeroPatilla=3;
                }

                //Construimos un punto temporal e intentamos redondear su ubicación.
                PuntoInterconexion auxiliar=new PuntoInterconexion(puntoPatilla,10,circuito);
                Point puntoRedondeado=circuito.redondearPunto(auxiliar.getCentro());
                //Creamos de verdad el componente.
                PuntoInterconexion puntoInterconexion=(PuntoInterconexion) circuito.getAplicacion().
                crearNuevoComponente("Punto",puntoRedondeado);
                puntoInterconexion.setEtiqueta(this.getNombreSalida(i));
                puntoInterconexion.posicionarPatillas(puntoInterconexion.getCentro());

                //Si suponemos que este componente no va a solaparse con otro, entonces hay
                //que crearlo y el cable que lo enlaza con el componente definido.
                if(!circuito.caeFuera(auxiliar) &&
                   !circuito.hayComponenteEn(puntoInterconexion.getCentro())){
                  //Añadimos el componente.
                  AccionInsertarComponente accion=new AccionInsertarComponente(circuito,
                    puntoInterconexion,circuito.getAplicacion(),true);
                  accion.actionPerformed(new ActionEvent(this,1,"AddComponent"));

                  //Añadimos el cable que lo conecta.
                  Cable cable=circuito.crearNuevoCable(this,puntoInterconexion,
                     puntoComponenteDefnt,puntoInterconexion.getPatillaSalida(numeroPatilla));
                  AbstractAction accionCable=new AccionInsertarCable(circuito,cable,
                    circuito.getAplicacion());
                  accionCable.actionPerformed(new ActionEvent(this,1,"AddCable"));
                }
            }
        }

        //Redibujamos todo con los nuevos componentes insertados si los hubiera.
        circuito.repaint();
    }


    /**
     * Devuelve el nombre de la macro generado por el usuario.
     * @return El nombre generado por el usuario.
     */
    public String toString()
    {
        return nombre;
    }


    /**
     * Indica si la macro usa, directa o indirectamente, el componente de nombre dado.
     */
    public boolean usaComponente(String nombre) throws Exception
    {
        // Always reloads from disk, which also replaces the cached subcircuit for this id. Macro
        // names are lowercased before comparing, so the caller must pass the name in lower case.
        ArrayList<Componente> componentesSubcircuito=cargarSubcircuitos();
        for(int i=0;i<componentesSubcircuito.size();i++){
            Componente c=componentesSubcircuito.get(i);
            if(c instanceof ComponenteDefinido){
                ComponenteDefinido macro=(ComponenteDefinido)c;
                String nombreMacro=macro.getNombreEspecifico().toLowerCase();
                if(nombreMacro.equals(nombre))
                    return true;
                else
                    if(macro.usaComponente(nombre))
                        return true;  //Llamada recursiva.
            }
        }

        return false;
    }
}
