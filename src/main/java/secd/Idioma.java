/*
 * Returns text in the language named by Aplicacion.IDIOMA, from a bundle loaded once. A missing
 * key comes back as "!clave!".
 */
package secd;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Idioma {

	private static final String BUNDLE_NAME =
			"secd.idiomas." + Aplicacion.IDIOMA; 

	private static final ResourceBundle RESOURCE_BUNDLE = 
			ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String clave) {
		try {
			return RESOURCE_BUNDLE.getString(clave);
		} catch (MissingResourceException e) {
			return '!' + clave + '!';
		}
	}
	
}
