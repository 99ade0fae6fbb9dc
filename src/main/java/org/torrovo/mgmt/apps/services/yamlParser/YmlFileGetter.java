/*
 * Supplies an input stream for a YAML file; implementations decide its source.
 */
package org.torrovo.mgmt.apps.services.yamlParser;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface YmlFileGetter {
	public InputStream getFileFromResourceAsStream() throws FileNotFoundException;
}
