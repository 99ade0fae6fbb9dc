/*
 * Turns parsed user parameters into shared run state and then starts the replacement over the
 * traces. executeParameters starts the statistics timer, then puts an external map into the
 * singleton map handler. It adds the original values of static maps and, unless disabled, the
 * bundled default expressions to the shared input lists, and loads application configurations.
 * Only after all loading does it build the service and hand it the comma-split file options.
 */
package org.torrovo.mgmt.apps.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.SingletonMapHandler;
import org.torrovo.mgmt.apps.pojos.UserParameters;
import org.torrovo.mgmt.apps.utils.ObfStatistic;
import org.torrovo.mgmt.apps.utils.Utils;

/**
 * Loads what the user parameters name (maps, default regular expressions, application
 * configurations) and starts the obfuscation.
 */
public class ParameterHandler {

	private static Logger LOG = LoggerFactory.getLogger(ParameterHandler.class);
	private static final String DEFAULT_REGEX_FILE = "defaultRegex.txt";
	private static final String APP_CONFIG_FOLDER = "applications/";

	private UserParameters userParameters;
	/**
	 * The singleton lists outlive this handler: anything added here stays until reset, so each run
	 * in one JVM has to reset them first, as the tests' ToolRun does.
	 */
	private SingletonInputLists instance = SingletonInputLists.getInstance();
	private Utils utils = new Utils();

	public ParameterHandler(UserParameters userParameters) {
		this.userParameters = userParameters;
	}

	public void executeParameters() throws Exception {
		ObfStatistic.getInstance().startTimer("Obfuscation");
		LOG.debug("Using {}", userParameters);

		if (userParameters.getMapFile() != null) {
			SingletonMapHandler.getInstance().getMapHandler()
					.addExternMap(utils.getMapFromMapFile(userParameters.getMapFile()));
		}
		// Only the keys of each static map, its original values, are kept; they join the static
		// strings to replace, and the map's own replacement values are dropped.
		for (String staticMapFile : split(userParameters.getStaticMapFiles())) {
			instance.getConfStringSet().addAll(utils.getMapFromMapFile(staticMapFile).keySet());
		}
		if (!userParameters.isDisableDefaultRegex()) {
			instance.getRegexList().addAll(loadDefaultRegex());
		}
		loadApplicationConfigFiles();

		// Each list option is split on commas, so a single path containing a comma cannot be
		// passed; an absent option becomes an empty list.
		new ObfuscationService(userParameters).findMatchesInFilesAndReplace(split(userParameters.getStaticFiles()),
				split(userParameters.getUserRegexFiles()), split(userParameters.getExcludedRegexFiles()),
				split(userParameters.getDeletedRegexFiles()), split(userParameters.getRefRegexFiles()));
	}

	private void loadApplicationConfigFiles() throws IOException {
		// A loader per file: a loader keeps the configuration it parsed last.
		for (String appName : split(userParameters.getAppName())) {
			new ApplicationConfigLoader().initFromResourceDir(APP_CONFIG_FOLDER + appName + ".yml").loadAppConfigFile();
		}
		if (userParameters.getYmlAppConfigFile() != null) {
			new ApplicationConfigLoader().initFromCmd(userParameters.getYmlAppConfigFile()).loadAppConfigFile();
		}
		// Each call merges every loaded file again, so it runs once after all loads.
		new ApplicationConfigLoader().createConfigFileLists();
	}

	private List<String> loadDefaultRegex() throws IOException {
		// Reads the bundled resource as UTF-8, one expression per line, and drops empty lines so
		// that no empty expression reaches the regex list.
		try (InputStream input = getClass().getClassLoader().getResourceAsStream(DEFAULT_REGEX_FILE);
				BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
			return reader.lines().filter(line -> !line.isEmpty()).collect(Collectors.toList());
		}
	}

	/** Splits a comma-joined option value into a mutable list; an absent option gives an empty list. */
	private List<String> split(String commaList) {
		return commaList == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(commaList.split(",")));
	}
}
