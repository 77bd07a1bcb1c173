package secd.io;

import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.ComponentesCursor;
import secd.Idioma;
import secd.Proyecto;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.ComponenteDefinido;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Distancia;
import secd.utilidades.InfoCircuito;

/**
 * Lee y escribe los circuitos en XML (UTF-8). Un componente va entero en 'nombre.cir'; el circuito
 * principal es la sección 'esquema' del fichero del proyecto 'nombre.pro':
 * <pre>
 * &lt;esquema nombre='sumador'&gt;
 * 	&lt;interfaz ancho='60' alto='40'&gt;&lt;entrada x='-40' y='-10'/&gt;&lt;salida x='40' y='0'/&gt;
 * 		&lt;mapeo_entrada etiqueta='a' patilla='0'/&gt;&lt;mapeo_salida etiqueta='s' patilla='0'/&gt;&lt;/interfaz&gt;
 * 	&lt;componente x='100' y='60' grados='0' lado='60'&gt;&lt;nombre&gt;And&lt;/nombre&gt;&lt;/componente&gt;
 * 	&lt;componente x='40' y='50' grados='0' lado='10'&gt;&lt;nombre&gt;PuntoEtiqueta&lt;/nombre&gt;&lt;etiqueta&gt;a&lt;/etiqueta&gt;&lt;/componente&gt;
 * 	&lt;cable origen='1' destino='0' xo='45' yo='50' xd='70' yd='50'/&gt;
 * &lt;/esquema&gt;
 * </pre>
 * Un componente "Definido" lleva además su nombre_especifico y su propia interfaz (ancho, alto,
 * entradas, salidas y mapeos) para reconstruirlo sin leer otro fichero. Los cables se refieren a
 * los componentes por su posición en la lista.
 */
public class GestorFicheros {

	private Circuito circuito;
	private AplicacionInterface aplicacion;

	public GestorFicheros(Circuito circuito, AplicacionInterface aplicacion) {
		this.circuito = circuito;
		this.aplicacion = aplicacion;
	}

	/**
	 * Carga en el circuito el fichero 'directorio/nombre.pro' (principal) o 'directorio/nombre.cir'.
	 * Los errores se lanzan al llamador, que es quien los muestra.
	 * @return true si el fichero tenía la interfaz de un componente
	 * @throws FileNotFoundException si no existe el fichero
	 */
	public boolean cargarCircuito(String directorio, String nombre, boolean actualizarAplicacion,
			boolean mostrarErrores, boolean esPrincipal) throws Exception {

		String extension = esPrincipal ? Proyecto.EXTENSION_PROYECTO : Proyecto.EXTENSION_COMPONENTES;
		File f = new File(directorio, nombre + extension);
		if (!f.exists())
			throw new FileNotFoundException(f.toString());

		Document documento = leerDocumento(f);

		circuito.limpiar();
		circuito.setNombre(nombre);

		// Componentes, en el orden en que se guardaron
		ArrayList<Componente> componentes = circuito.getComponentes();
		NodeList lista = documento.getElementsByTagName("componente");
		for (int i = 0; i < lista.getLength(); i++)
			componentes.add(crearComponente((Element) lista.item(i)));

		// Cables, conectados a los componentes por su índice
		lista = documento.getElementsByTagName("cable");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			Componente origen = componentes.get(entero(e, "origen"));
			Componente destino = componentes.get(entero(e, "destino"));
			Point puntoOrigen = new Point(entero(e, "xo"), entero(e, "yo"));
			Point puntoDestino = new Point(entero(e, "xd"), entero(e, "yd"));
			circuito.getConexiones().add(circuito.conectarNuevoCable(origen, destino, puntoOrigen, puntoDestino));
		}

		// Interfaz del circuito cuando es un componente
		ComponenteDefinido interfaz = null;
		lista = documento.getElementsByTagName("interfaz");
		if (lista.getLength() > 0)
			interfaz = crearComponenteDefinido((Element) lista.item(0), nombre, new Point(0, 0));
		circuito.setInterfaz(interfaz);

		if (actualizarAplicacion) {
			File pathRelativo = aplicacion.getPathCircuito(nombre + extension);
			((Aplicacion) aplicacion).setPathCircuitoCargado(pathRelativo != null ? pathRelativo : new File(""));
			aplicacion.mostrarNombreFichero(nombre);
			aplicacion.resetearListaAcciones();
		}

		circuito.repaint();

		return interfaz != null;
	}

	/**
	 * Guarda el circuito: un componente en 'directorio/nombre.cir'; el principal se añade al final
	 * de 'directorio/nombre.pro', que acaba de escribir Proyecto.guardarProyecto.
	 */
	public void guardarCircuito(String directorio, String nombre, boolean esPrincipal) throws Exception {

		StringBuilder s = new StringBuilder();
		String sangria = esPrincipal ? "\t" : "";

		if (!esPrincipal)
			s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		s.append(sangria + "<esquema nombre='" + escapar(nombre) + "'>\r\n");

		ComponenteDefinido interfaz = circuito.getInterfaz();
		if (interfaz != null)
			s.append(sangria + "\t<interfaz" + atributosInterfaz(interfaz) + ">" + elementosInterfaz(interfaz) + "</interfaz>\r\n");

		ArrayList<Componente> componentes = circuito.getComponentes();
		for (Componente c : componentes) {
			s.append(sangria + "\t<componente x='" + c.getCentro().x + "' y='" + c.getCentro().y
					+ "' grados='" + c.getGrados() + "' lado='" + c.getLado() + "'");
			if (c instanceof ComponenteDefinido) {
				ComponenteDefinido cd = (ComponenteDefinido) c;
				s.append(atributosInterfaz(cd) + "><nombre>Definido</nombre><nombre_especifico>"
						+ escapar(cd.getNombreEspecifico()) + "</nombre_especifico>" + elementosInterfaz(cd));
			}
			else {
				s.append("><nombre>" + escapar(c.getName()) + "</nombre>");
				if (c instanceof PuntoInterconexion && ((PuntoInterconexion) c).getEtiqueta() != null)
					s.append("<etiqueta>" + escapar(((PuntoInterconexion) c).getEtiqueta()) + "</etiqueta>");
			}
			s.append("</componente>\r\n");
		}

		for (Cable cable : circuito.getConexiones()) {
			s.append(sangria + "\t<cable origen='" + componentes.indexOf(cable.getComponenteOrigen())
					+ "' destino='" + componentes.indexOf(cable.getComponenteDestino())
					+ "' xo='" + cable.getCoordenadaOrigen().x + "' yo='" + cable.getCoordenadaOrigen().y
					+ "' xd='" + cable.getCoordenadaDestino().x + "' yd='" + cable.getCoordenadaDestino().y + "'/>\r\n");
		}

		s.append(sangria + "</esquema>\r\n");

		File f = new File(directorio, nombre + (esPrincipal ? Proyecto.EXTENSION_PROYECTO : Proyecto.EXTENSION_COMPONENTES));
		Writer fout = new OutputStreamWriter(new FileOutputStream(f, esPrincipal), StandardCharsets.UTF_8);
		try {
			fout.write(s.toString());
		}
		finally {
			fout.close();
		}
	}

	/**
	 * Circuitos del proyecto: uno por cada línea 'circuito' del fichero .pro y, el último, el
	 * circuito principal.
	 */
	public ArrayList<InfoCircuito> getCircuitosProyecto(String directorio, String nombreProyecto) throws Exception {

		ArrayList<InfoCircuito> circuitos = new ArrayList<InfoCircuito>();

		Document documento = leerDocumento(new File(directorio, nombreProyecto + Proyecto.EXTENSION_PROYECTO));
		NodeList lista = documento.getElementsByTagName("circuito");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			circuitos.add(new InfoCircuito(e.getAttribute("nombre"), e.getAttribute("url"), false));
		}
		circuitos.add(new InfoCircuito(nombreProyecto, "", true));

		return circuitos;
	}

	/**
	 * Versión de un fichero de proyecto.
	 * @return la versión, o -1 si no se puede leer
	 */
	public int getVersion(File f) {
		try {
			return Integer.parseInt(leerDocumento(f).getDocumentElement().getAttribute("version").trim());
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Copia un fichero, sustituyendo el destino si existe.
	 */
	public static void copiarFichero(String origen, String destino) {
		try {
			Files.copy(Paths.get(origen), Paths.get(destino), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString(), e);
		}
	}

	/**
	 * Construye un componente a partir de su elemento 'componente'.
	 */
	private Componente crearComponente(Element e) throws Exception {

		String nombre = texto(e, "nombre");
		Point centro = new Point(entero(e, "x"), entero(e, "y"));

		if (nombre.equals("Definido"))
			return crearComponenteDefinido(e, texto(e, "nombre_especifico"), centro);

		Componente cursor = ComponentesCursor.crearNuevoComponente(nombre, centro, aplicacion);
		if (cursor == null)
			throw new Exception(Idioma.getString("ComponenteDesconocido") + " " + nombre);

		Componente c = cursor.getCopiaComponente();
		c.setCircuito(circuito);
		c.setLado(entero(e, "lado"));
		c.setGrados(entero(e, "grados"));
		c.setCentro(centro);
		c.posicionarPatillas(centro);
		if (c instanceof PuntoInterconexion && e.getElementsByTagName("etiqueta").getLength() > 0)
			((PuntoInterconexion) c).setEtiqueta(texto(e, "etiqueta"));

		return c;
	}

	/**
	 * Construye un componente definido con la interfaz guardada en el elemento.
	 */
	private ComponenteDefinido crearComponenteDefinido(Element e, String nombre, Point centro) {

		ArrayList<Distancia> offsetsEntradas = leerDistancias(e, "entrada");
		ArrayList<Distancia> offsetsSalidas = leerDistancias(e, "salida");

		return new ComponenteDefinido(centro, entero(e, "ancho"), entero(e, "alto"), nombre,
				offsetsEntradas, offsetsSalidas, leerMapeo(e, "mapeo_entrada"), leerMapeo(e, "mapeo_salida"),
				circuito);
	}

	/**
	 * Tamaño del dibujo de un componente definido, como atributos: " ancho='60' alto='40'".
	 */
	private String atributosInterfaz(ComponenteDefinido cd) {
		return " ancho='" + cd.getAnchoDibujo() + "' alto='" + cd.getAltoDibujo() + "'";
	}

	/**
	 * Posiciones de las patillas y mapeos de las etiquetas de un componente definido.
	 */
	private String elementosInterfaz(ComponenteDefinido cd) {

		StringBuilder s = new StringBuilder();

		for (Distancia d : cd.getOffsetsEntradas())
			s.append("<entrada x='" + d.x + "' y='" + d.y + "'/>");
		for (Distancia d : cd.getOffsetsSalidas())
			s.append("<salida x='" + d.x + "' y='" + d.y + "'/>");
		for (String etiqueta : cd.getMapeoEntradas().keySet())
			s.append("<mapeo_entrada etiqueta='" + escapar(etiqueta) + "' patilla='" + cd.getMapeoEntradas().get(etiqueta) + "'/>");
		for (String etiqueta : cd.getMapeoSalidas().keySet())
			s.append("<mapeo_salida etiqueta='" + escapar(etiqueta) + "' patilla='" + cd.getMapeoSalidas().get(etiqueta) + "'/>");

		return s.toString();
	}

	private ArrayList<Distancia> leerDistancias(Element e, String etiqueta) {
		ArrayList<Distancia> distancias = new ArrayList<Distancia>();
		NodeList lista = e.getElementsByTagName(etiqueta);
		for (int i = 0; i < lista.getLength(); i++)
			distancias.add(new Distancia(entero((Element) lista.item(i), "x"), entero((Element) lista.item(i), "y")));
		return distancias;
	}

	private Hashtable<String, Integer> leerMapeo(Element e, String etiqueta) {
		Hashtable<String, Integer> mapeo = new Hashtable<String, Integer>();
		NodeList lista = e.getElementsByTagName(etiqueta);
		for (int i = 0; i < lista.getLength(); i++) {
			Element m = (Element) lista.item(i);
			mapeo.put(m.getAttribute("etiqueta"), entero(m, "patilla"));
		}
		return mapeo;
	}

	/**
	 * Lee un fichero XML sin resolver entidades ni DTD externas (como Proyecto).
	 */
	private static Document leerDocumento(File f) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document documento = dbf.newDocumentBuilder().parse(f);
		documento.getDocumentElement().normalize();
		return documento;
	}

	private static int entero(Element e, String atributo) {
		return Integer.parseInt(e.getAttribute(atributo));
	}

	private static String texto(Element e, String etiqueta) {
		return e.getElementsByTagName(etiqueta).item(0).getTextContent();
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
}
