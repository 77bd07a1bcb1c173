/*
 * Lets a file chooser show every directory, and only those files whose extension, compared in
 * lower case, is among the ones added, under a settable description.
 */
package secd.utilidades;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro de ficheros por extensión para los JFileChooser, con una descripción.
 */
public class ExampleFileFilter extends FileFilter {

	private ArrayList<String> extensiones = new ArrayList<String>();
	private String descripcion = "";

	public void addExtension(String extension) {
		extensiones.add(extension.toLowerCase());
	}

	public void setDescription(String descripcion) {
		this.descripcion = descripcion;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String nombre = f.getName();
		int punto = nombre.lastIndexOf('.');
		// A name with no dot is rejected; "a.tar.gz" is tested as "gz", and "Foo.CIR" matches an
		// added "cir" or "CIR".
		return punto >= 0 && extensiones.contains(nombre.substring(punto + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		return descripcion;
	}
}
