/*
 * Opens a named classpath resource as a stream for the YAML loader and reports an absent resource
 * as FileNotFoundException instead of returning null; the caller must close the returned stream.
 */
package org.torrovo.mgmt.apps.services.yamlParser;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the YAML configuration of a supported application from the classpath.
 */
public class YmlFileGetterFromResources implements YmlFileGetter {
	private String fileName;
	public YmlFileGetterFromResources(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public InputStream getFileFromResourceAsStream() throws FileNotFoundException {

		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(fileName);
		if (inputStream == null) {
			throw new FileNotFoundException("file not found! " + fileName);
		}
		return inputStream;
	}
}
