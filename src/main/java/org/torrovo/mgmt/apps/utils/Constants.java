package org.torrovo.mgmt.apps.utils;

/**
 * The default path is relative, so it resolves against whatever working directory the tool starts
 * in.
 */
public class Constants {

	/** Output goes to the current directory unless -o names another. */
	public static final String DEFAULT_OUTPUT_PATH = ".";
}
