/*
 * Supplies a ResourceBundle.Control whose newBundle reads each candidate .properties resource
 * through a UTF-8 reader, and getBundle routes every lookup through it.
 */
package pt.vellavia.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads .properties bundles read as UTF-8, so accented text needs no escapes.
 */
public final class Utf8ResourceBundle {

	private static final ResourceBundle.Control UTF8_CONTROL = new ResourceBundle.Control() {
		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
				boolean reload) throws IllegalAccessException, InstantiationException, IOException {
			// For example, base name "i18n.msg" with locale pt_PT gives the resource
			// i18n/msg_pt_PT.properties.
			String resource = toResourceName(toBundleName(baseName, locale), "properties");
			InputStream stream = loader.getResourceAsStream(resource);
			// Returning null tells ResourceBundle that this locale has no file, so the lookup
			// moves on to the next candidate locale; getBundle throws MissingResourceException
			// only if none is found.
			if (stream == null) return null;
			try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				return new PropertyResourceBundle(reader);
			}
		}
	};

	private Utf8ResourceBundle() {
	}

	public static ResourceBundle getBundle(String baseName) {
		return ResourceBundle.getBundle(baseName, UTF8_CONTROL);
	}

}
