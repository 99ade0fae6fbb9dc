/*
 * Turns the program's command-line arguments into one UserParameters object. execute() reparses
 * the arguments through CommandLineInitializer and creates the output folders under the chosen
 * path. It then turns on debug logging if asked, checks the trace and regex paths, the application
 * names and the option combinations, and copies the values into the fields that feed the
 * UserParameters constructor. Each check method reparses the arguments into the shared commandLine
 * field, so it can be called alone. A failed check inside execute() ends the process with exit
 * status 1.
 */
package org.torrovo.mgmt.apps.services;

import ch.qos.logback.classic.Level;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.controllers.FileController;
import org.torrovo.mgmt.apps.controllers.LogController;
import org.torrovo.mgmt.apps.pojos.UserParameters;
import org.torrovo.mgmt.apps.utils.CommandLineInitializer;
import org.torrovo.mgmt.apps.utils.Constants;
import org.torrovo.mgmt.apps.utils.DebugLogger;
import org.torrovo.mgmt.apps.utils.Utils;

public class ParameterParser {

	private static Logger LOG = LoggerFactory.getLogger(ParameterParser.class);
	private String tracesDir;
	private String appName;
	private String staticFiles;
	private boolean searchWholeWord = false;
	private String userRegexFiles;
	private String refRegexFiles;
	private String excludedRegexFiles;
	/**
	 * Replaced by the -o value before createOutputFolder runs, so the folders always follow the
	 * user's path.
	 */
	private String outputPath = Constants.DEFAULT_OUTPUT_PATH;
	private boolean disableDefaultRegex;
	private boolean debugMode;
	private String mapFile;
	private String deletedRegexFiles;
	private String[] args;
	private CommandLineInitializer commandLineInitializer = new CommandLineInitializer();
	private CommandLine commandLine;
	private Properties prop;
	private String ymlAppConfigFile;
	/**
	 * Stays 0 unless -ext is given; a non-numeric -ext value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private int extensionLength = 0;
	private String staticMapFile;
	private DebugLogger debugLogger = DebugLogger.getInstance();

	public ParameterParser(String[] args) {
		this.args = args;
	}

	/**
	 * Only the presence of -i is checked here; whether its paths exist is checked later by
	 * checkFilesAndPrintLogs.
	 */
	public boolean checkMandatoryOptions() {
		commandLine = commandLineInitializer.parseArguments(args);
		if (commandLine.hasOption("i")) {
			return true;
		} else {
			LOG.error("Trace file(s) -i is mandatory input argument. " + "Please try again!");
			return false;
		}
	}

	public boolean checkAppName() throws IOException {

		commandLine = commandLineInitializer.parseArguments(args);

		// Joining and then splitting flattens repeated and comma-separated values alike, e.g. "-a
		// x,y -a z" gives [x, y, z]; execute calls this only when -a is present.
		String[] appNames = String.join(",", commandLine.getOptionValues("a")).split(",");
		try (InputStream input = ParameterParser.class.getClassLoader()
				.getResourceAsStream("applicationsSupported.properties")) {

			prop = new Properties();

			// A missing resource counts as a failed check rather than an exception.
			if (input == null) {
				LOG.error("Sorry, unable to find applicationsSupported.properties");
				return false;
			}

			// load a properties file from class path
			prop.load(input);
		}
		// Matching is exact and case-sensitive against the comma-split "apps" property, and the
		// first unknown name fails the whole check.
		List<String> apps = Arrays.asList(prop.getProperty("apps").split(","));
		for (String app : appNames) {
			if (!apps.contains(app)) {
				LOG.error("Application must be one of the following: " + prop.getProperty("apps"));
				return false;
			}
		}
		return true;
	}

	public boolean checkIfAtLeastOneRegexOptionProvided() {
		commandLine = commandLineInitializer.parseArguments(args);
		// Fails only when -d is present and none of -a, -c, -s, -r, -rf, -rd, -sm is; e.g. "-i t
		// -d" fails while "-i t -d -r x" passes.
		if (!commandLine.hasOption("a") && !commandLine.hasOption("c") && !commandLine.hasOption("s") && !commandLine.hasOption("r")
				&& !commandLine.hasOption("rf") && !commandLine.hasOption("rd") && !commandLine.hasOption("sm") && commandLine.hasOption("d")) {
			LOG.error("If application name (-a) or configuration file (-c) is not provided and option -d is present, it is necessary to give one of the following input options: -r, -s, -rf, -rd, -sm");
			return false;
		} else if (commandLine.hasOption("a") && commandLine.hasOption("c")) {
			LOG.error("If configuration file (-c) is provided the application name flag (-a) cannot be used.");
			return false;
		}
		return true;
	}

	public UserParameters execute() throws IOException {
		commandLine = commandLineInitializer.parseArguments(args);
		// Help is printed, but parsing and processing go on afterwards.
		if (commandLine.hasOption("h")) {
			commandLineInitializer.printAppHelp();
		}
		if (commandLine.hasOption("o")) {
			outputPath = commandLine.getOptionValue("o");
		}
		createOutputFolder();
		if (commandLine.hasOption("db")) {
			debugMode = true;
			enableDebugging(Level.DEBUG);
		}
		// Runs after the -db branch, so when both flags are given the TRACE level is applied last,
		// and only -dbv turns on DebugLogger.
		if (commandLine.hasOption("dbv")) {
			debugMode = true;
			enableDebugging(Level.TRACE);
			debugLogger.setDebugEnabled(true);
		}
		// Missing trace paths are dropped with a log entry, e.g. "-i a,b" with b absent keeps "a";
		// if none remain, checkIfEmpty throws IllegalArgumentException.
		if (checkMandatoryOptions()) {
			String[] i = commandLine.getOptionValues("i");
			tracesDir = checkFilesAndPrintLogs(String.join(",", i), "trace");
			checkIfEmpty(tracesDir);
		} else {
			System.exit(1);
		}
		if (commandLine.hasOption("a")) {
			if (checkAppName()) {
				String[] appNames = commandLine.getOptionValues("a");
				appName = String.join(",", appNames);
			} else {
				System.exit(1);
			}
		}
		if (!checkIfAtLeastOneRegexOptionProvided()) {
			System.exit(1);
		}
		// Regex-type inputs (-r, -rf, -s, -e, -rd) must all exist; the first missing path throws
		// IllegalArgumentException and stops execute.
		if (commandLine.hasOption("r")) {
			String[] r = commandLine.getOptionValues("r");
			userRegexFiles = checkFilesAndPrintLogs(String.join(",", r), "regex");
		}
		if (commandLine.hasOption("rf")) {
			String[] rf = commandLine.getOptionValues("rf");
			refRegexFiles = checkFilesAndPrintLogs(String.join(",", rf), "regex");
		}
		if (commandLine.hasOption("s")) {
			String[] s = commandLine.getOptionValues("s");
			staticFiles = checkFilesAndPrintLogs(String.join(",", s), "regex");
		}
		if (commandLine.hasOption("d")) {
			disableDefaultRegex = true;
		}
		if (commandLine.hasOption("e")) {
			String[] e = commandLine.getOptionValues("e");
			excludedRegexFiles = checkFilesAndPrintLogs(String.join(",", e), "regex");
		}
		if (commandLine.hasOption("db")) {
			debugMode = true;
		}

		if (commandLine.hasOption("m")) {
			// Paths from -m, -c and -sm are not checked for existence here; -c keeps all values
			// joined with commas, while -m and -sm keep only the first value.
			mapFile = commandLine.getOptionValue("m");
		}
		if (commandLine.hasOption("rd")) {
			String[] rd = commandLine.getOptionValues("rd");
			deletedRegexFiles = checkFilesAndPrintLogs(String.join(",", rd), "regex");
		}
		if (commandLine.hasOption("c")) {
			String[] c = commandLine.getOptionValues("c");
			ymlAppConfigFile = String.join(",", c);
		}
		if (commandLine.hasOption("ext")) {
			extensionLength = Integer.parseInt(commandLine.getOptionValue("ext"));
		}
		if (commandLine.hasOption("sm")) {
			staticMapFile = commandLine.getOptionValue("sm");
		}
		if (commandLine.hasOption("ww")) {
			searchWholeWord = true;
		}

		UserParameters userParameters = new UserParameters(tracesDir, appName, staticFiles, userRegexFiles, refRegexFiles, excludedRegexFiles,
				outputPath, disableDefaultRegex, debugMode, mapFile, deletedRegexFiles, ymlAppConfigFile, extensionLength, staticMapFile, searchWholeWord);

		return userParameters;
	}

	/**
	 * The option string picks the handling: "trace" removes missing entries, "regex" throws on
	 * them, and any other value returns the paths unchanged.
	 */
	private String checkFilesAndPrintLogs(String paths, String option) {
		String[] pathList = paths.split(",");
		for (String path : pathList) {
			if (!new File(String.valueOf(Paths.get(path))).exists() && option.equals("trace")) {
				LOG.error("Trace file/directory " + Paths.get(path) + " doesn't exist!");
				LOG.info("Continue obfuscation tool without this file");
				// Only pathList is reassigned, so the loop keeps going over the original array;
				// removeElement drops only the first equal entry.
				pathList = ArrayUtils.removeElement(pathList, path);
			}
			if (!new File(String.valueOf(Paths.get(path))).exists() && option.equals("regex")) {
				throw new IllegalArgumentException(
						"Regex File " + Paths.get(path) + " doesn't exist!" + "\nPlease try again with the correct path.");
			}

		}
		// When every trace path was removed this returns an empty string, which checkIfEmpty turns
		// into an error.
		return String.join(",", pathList);
	}

	private void checkIfEmpty(String paths) {
		if (paths.isEmpty()) {
			throw new IllegalArgumentException("No trace files available for obfuscation.");
		}
	}

	private void createOutputFolder() throws IOException {

		Utils utils = new Utils();
		try {
			// Any failure creating either subfolder is logged and rethrown as an IOException with
			// a fixed message, so the original exception type is lost.
			utils.createOutputFolder(outputPath + File.separator + "obfuscate_files");
			utils.createOutputFolder(outputPath + File.separator + "reports");
		} catch (Exception e) {
			LOG.error("Output folder error message: {}", e.getMessage());
			throw new IOException("Error while creating output folder");
		}
	}

	private void enableDebugging(Level level) {
		FileController fileController = new FileController();
		LogController logController = new LogController();

		// The log location is the reports folder path followed by the suffix from FileController,
		// which is why the output folders are created before this runs.
		logController.enableDebugMode(outputPath + File.separator + "reports" + fileController.getDecompressedFolderNameExt(), level);

	}
}
