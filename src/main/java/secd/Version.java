/*
 * Reads strings from the fixed bundle "secd.Version". A missing key returns the key between '!'
 * marks.
 */
package secd;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Version {

	private static final String BUNDLE_NAME = "secd.Version";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String clave) {
		try {
			return RESOURCE_BUNDLE.getString(clave);
		} catch (MissingResourceException e) {
			return '!' + clave + '!';
		}
	}
	
}
