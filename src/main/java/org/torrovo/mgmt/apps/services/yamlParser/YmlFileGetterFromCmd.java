/*
 * Opens the file passed to the constructor; each call returns a new stream that the caller must
 * close.
 */
package org.torrovo.mgmt.apps.services.yamlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class YmlFileGetterFromCmd implements YmlFileGetter {
	private File file;
	public YmlFileGetterFromCmd(File file) {
		this.file = file;	
	}
	
	@Override
	public InputStream getFileFromResourceAsStream() throws FileNotFoundException {

		// FileInputStream throws FileNotFoundException itself when the file is missing or cannot
		// be opened.
		InputStream inputStream = new FileInputStream(file);
		if (inputStream == null) {
			throw new FileNotFoundException("file not found! " + file);
		}
		return inputStream;
	}
}
