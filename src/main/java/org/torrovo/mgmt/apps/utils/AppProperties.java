package org.torrovo.mgmt.apps.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.torrovo.mgmt.apps.services.ParameterParser;

public class AppProperties {
		private Properties prop;
		
		public AppProperties loadAppProperties() throws IOException {
		// The properties file is looked up on the classpath through the ParameterParser class
		// loader, not on the file system.
		try (InputStream input = ParameterParser.class.getClassLoader().getResourceAsStream("applicationsSupported.properties")) {
			// A missing resource is a read failure, so callers fall back as for any other.
			if (input == null)
				throw new FileNotFoundException("applicationsSupported.properties");
			prop = new Properties();
			// Replaces any properties from an earlier load, since a fresh Properties object is created
			// each call.
			prop.load(input);
		}
		return this;
	}
		/**
		 * Returns null until loadAppProperties has been called.
		 */
		public Properties getProp() {
			return prop;
		}
}
