package org.torrovo.mgmt.apps.services;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.tongfei.progressbar.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.controllers.OverlappingStringsPicker;
import org.torrovo.mgmt.apps.encryption.RandomEncryptionAlgorithm;
import org.torrovo.mgmt.apps.pojos.AppliedFileType;
import org.torrovo.mgmt.apps.pojos.Encryption;
import org.torrovo.mgmt.apps.pojos.FileForYaml;
import org.torrovo.mgmt.apps.pojos.MatchedResult;
import org.torrovo.mgmt.apps.pojos.ReportFileInfo;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.SingletonMapHandler;
import org.torrovo.mgmt.apps.pojos.TraceFile;
import org.torrovo.mgmt.apps.pojos.UserParameters;
import org.torrovo.mgmt.apps.utils.ApplicationYAMLFilesUtils;
import org.torrovo.mgmt.apps.utils.DebugLogger;
import org.torrovo.mgmt.apps.utils.ObfProgressBar;
import org.torrovo.mgmt.apps.utils.ObfStatistic;
import org.torrovo.mgmt.apps.utils.Utils;

/**
 * This is an implementation of Obfuscation tool. Obfuscation tool allows the
 * anonymization of sensitive data provided by the user, internal rules and
 * patterns.
 * 
 * Start of sequence: 1. String regular expression matching 2. Encryption 3.
 * Writing phase
 */
public class ObfuscationService {

	private static Logger LOG = LoggerFactory.getLogger(ObfuscationService.class);

	SingletonInputLists instance = SingletonInputLists.getInstance();
	SingletonMapHandler singletonMapHandler = SingletonMapHandler.getInstance();

	/*
	 * Statistics data
	 */
	int countReplacedLines, countMatches;

	/*
	 * List with the excluded regular expressions provided by the user
	 */
	List<String> excludedRegexList = new ArrayList<>();

	/*
	 * List with the deletion regular expressions provided by the user
	 */
	List<String> deletionRegexList = new ArrayList<>();

	/*
	 * Collection of integers: with the indexes of the lines, which will be
	 * deleted.
	 */
	List<Integer> deletionIndexOfLine = new ArrayList<>();

	/*
	 * Reference regular expressions provided by the user
	 */
	List<String> referenceRegexList = new ArrayList<>();

	/*
	 * Find overlapping matches and choose one to work with
	 */
	OverlappingStringsPicker overlapsPicker = new OverlappingStringsPicker();
	/*
	 * Pojo holding the current line of the file (trace line +
	 * List<MatchedResult>)
	 */
	Encryption encryption = new Encryption();
	List<MatchedResult> overlapsPick = new ArrayList<MatchedResult>();
	List<MatchedResult> matchesOfLine = new ArrayList<MatchedResult>();

	private DebugLogger DEBUG = DebugLogger.getInstance();

	private Utils utils = new Utils();

	private UserParameters userParameters;

	/**
	 * Progress bar, that displays the progress of the obfuscation to the user
	 */
	private ObfProgressBar obfProgressBar = new ObfProgressBar();

	/* Encryption algorithm */
	private RandomEncryptionAlgorithm randomEncryptionAlgorithm;

	private CSVObfuscationService csvObfuscationService;

	private ApplicationYAMLFilesUtils applicationYAMLFilesUtils = new ApplicationYAMLFilesUtils();

	private Set<String> regexPerFile = new HashSet<String>();
	private Set<String> exclusionsPerFile = new HashSet<String>();
	private Set<String> deletionsPerFile = new HashSet<String>();
	private Set<String> referencePerFileSet = new HashSet<String>();

	private List<String> referencePerFileList = new ArrayList<String>();

	private PatternSearching patternSearching = new PatternSearching();

	private boolean emptyFile;

	/**
	 * This is static, so every instance shares the same current line number.
	 */
	public static int indexLine = 0;

	public ObfuscationService(UserParameters userParameters) {
		this.userParameters = userParameters;
	}

	/**
	 * This method is responsible for :
	 *
	 * 1.loading all the trace files and applying the application YAML
	 * configuration (block list and safe list).
	 * 
	 * 2.load list regex and confidential strings
	 * 
	 * 3.Loops through the given traceFiles and for each file it: (a) checks if a
	 * file is eligible for anonymization (b) call scanLinesForMatchesUnified()
	 * to find string matches per line and replace them (c) saves the anonymized
	 * trace file and its report
	 * 
	 * Also, measures the time spent on each file.
	 *
	 */
	protected void findMatchesInFilesAndReplace(List<String> confidentialFiles, List<String> regexpFiles,
			List<String> excludedRegexpFiles, List<String> deletedRegexFiles, List<String> referenceRegexFiles)
			throws Exception {

		try {
			List<TraceFile> listOfTraceFiles = utils.getListOfTraceFiles(userParameters.getTracesDir());
			List<TraceFile> newListOfTraceFiles = loadAndApplyConfigFile(listOfTraceFiles);
			initializeObfuscationParameters(confidentialFiles, regexpFiles, excludedRegexpFiles, deletedRegexFiles,
					referenceRegexFiles, newListOfTraceFiles);
			csvObfuscationService.startObfuscation();
			LOG.info("Total trace files to obfuscate: {}", listOfTraceFiles.size());
			LOG.info("Total trace files to obfuscate after applying Blocklist and Safelist: {}",
					newListOfTraceFiles.size());
			Iterator<TraceFile> files = newListOfTraceFiles.iterator();
			boolean fileNameObfuscation = instance.isFilesNameObfuscation();
			Iterator<TraceFile> it = ProgressBar.wrap(files,
					obfProgressBar.setProgressBar("Obfuscation Process").setInitialMax(newListOfTraceFiles.size()));
			while (it.hasNext()) {
				TraceFile file = it.next();
				String fileAbsolutePath = file.getAbsolutePath();
				LOG.info("->Starts analysis for obfuscation in file: {}", fileAbsolutePath);
				DEBUG.logStart(fileAbsolutePath);
				long startTime = System.currentTimeMillis();

				if (isFileNotEligibleForObfuscation(fileAbsolutePath)) {
					DEBUG.logEnd();
					continue;
				}

				// Per-file sets and lists must be emptied before each file, or patterns and
				// deletion indexes from the previous file would carry over.
				clearLists();
				scanLinesForMatchesUnified(file);
				long fileDuration = System.currentTimeMillis() - startTime;

				// An empty file is neither saved nor removed from the list; emptyFile is reset for
				// each file inside resetDataForFile().
				if (!emptyFile) {
					fileAndDirectoryObfuscation(fileNameObfuscation, file);
					ReportFileInfo reportFile = createReportInfoForFile(file, fileDuration);
					utils.saveObfuscatedResultsAndReportFiles(userParameters.getOutputPath(), file, reportFile,
							instance.getReplacedLines());
					DEBUG.logEnd();
					// This removes through the plain iterator that the progress-bar iterator
					// wraps, so the processed file is dropped from the trace file list while the
					// loop runs.
					files.remove();
				}
			}
			saveFilesAndCleanUp();

		} catch (Exception e) {
			LOG.error("Obfuscation process will be terminated due to the following error: ", e);
			utils.clearExtractedTraceFiles();
			throw e;
		}

	}

	public static int getIndexLine() {
		return indexLine;
	}

	public void setIndexLine(int index) {
		indexLine = index;
	}

	/**
	 * Processes each line of the file, applies obfuscation rules, and records the
	 * results.
	 * 
	 * - Reads the file line by line using BufferedReader. - Skips empty lines. -
	 * Checks for deletion patterns and excludes matching lines. - Finds matches
	 * using regex and confidential strings. - Handles overlapping matches. -
	 * Updates replaced lines and counts replacements. - Tracks lines with
	 * unreadable data in debug mode. - Records total lines, obfuscated lines, and
	 * deleted lines. - Deletes marked lines from the file.
	 *
	 * @param traceFile the file to scan for matches
	 * @throws Exception if an error occurs during file reading or matching.
	 */

	private void scanLinesForMatchesUnified(TraceFile traceFile) throws Exception {
		String line;
		// Starts at -1 so that after the first line it is 0; if it is still -1 after reading, the
		// file had no lines, which checkForEmptyFile() depends on.
		int index = -1;
		resetDataForFile(traceFile);
		setIndexLine(index + 1);
		// CharsetDecoder to handle unknown characters
		InputStream input = new FileInputStream(traceFile.getAbsolutePath());
		// With debug enabled, bad bytes become the decoder's replacement string so affected lines
		// can be found and reported; otherwise they are dropped silently and the line is processed
		// without them.
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(DEBUG.isDebugEnabled() ? CodingErrorAction.REPLACE : CodingErrorAction.IGNORE)
				.onUnmappableCharacter(DEBUG.isDebugEnabled() ? CodingErrorAction.REPLACE : CodingErrorAction.IGNORE);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(input, decoder))) {
			while ((line = br.readLine()) != null) {
				/**
				 * add every line to the replacedLines list, including the lines, which
				 * will be deleted, to track their indexes
				 */
				instance.getReplacedLines().add(line);
				index++;
				// Holds the one-based number of the current line; it is set back to 0 after a full
				// read but left as it is when an IOException ends reading.
				setIndexLine(index + 1); // tracks the current line while the file is being read. Used for error
				// logging
				/*
				 * In debug mode the decoder replaces unreadable data with its replacement
				 * string. Such a line is saved in the trace lines without these characters
				 * and its index is recorded
				 */
				if (DEBUG.isDebugEnabled() && line.contains(decoder.replacement())) {
					// Only lines with unreadable data are added to the trace lines, so the trace
					// line total logged after the loop counts those lines, not every line of the
					// file.
					traceFile.getLines().add(line.replaceAll(decoder.replacement(), ""));
					// The recorded number is one-based (index + 1), unlike the zero-based indexes
					// used for deletion.
					traceFile.getIndexWithUnreadableData().add(index + 1);
					LOG.trace("Line with index " + (index + 1)
							+ " contains unreadable data. These characters are skipped in the output file because they can not be obfuscated.");
				}
				// An empty line is still kept in the replaced lines above, so the output keeps its
				// blank lines and the indexes stay aligned.
				if (line.isEmpty()) {
					continue;
				}
				encryption.setLine(line);
				/**
				 * If the line contains the deletion pattern then the index of the line is
				 * stored
				 */
				if (patternSearching.checkIfExistDeletionPatternsInLine(new ArrayList<>(deletionsPerFile), line)) {
					deletionIndexOfLine.add(index);

				} else {

					findAllLineMatches(line);

					/*
					 * For each case of many matches per line
					 */

					if (matchesOfLine.size() >= 2) {

						checkForOverLaps(index);

					}
					else if (matchesOfLine.size() == 0) {

						// A line with no match skips clearLineData(); that is harmless only
						// because no matches were added to the per-line lists.
						continue;
					} else {

						/*
						 * If there is one match per line
						 */

						setLineMatches(index);
					}
				}
				clearLineData();
			}
			setIndexLine(0);
		} catch (IOException ex) {
			LOG.error("IOException: ", ex);
		}
		// An IOException is only logged, so a file that fails partway still goes through the empty
		// check, counting and deletion with the lines read so far.
		checkForEmptyFile(traceFile, index);
		DEBUG.setTotalTraceLinesPerFile(traceFile.getLines().size());
		DEBUG.setTotalObfuscatedLinesPerFile(countReplacedLines);
		// Deletion has to come last, after every replacement, because removing lines earlier would
		// shift the indexes that set() relies on.
		deleteLinesFromFile();
	}

	private void fileAndDirectoryObfuscation(boolean fileNameObfuscation, TraceFile file) {
		if (fileNameObfuscation) {
			String newFileName = obfuscateFileName(file.getName());
			if (!newFileName.equals(file.getName())) {
				file.setObfuscatedName(newFileName);
			}
			if (null != file.getRelativePath()) {
				String newRelativePath = obfuscateFileName(file.getRelativePath());
				if (!newRelativePath.equals(file.getRelativePath())) {
					file.setRelativePath(newRelativePath);
				}
			}
		}
	}

	private List<TraceFile> loadAndApplyConfigFile(List<TraceFile> listOfTraces) throws IOException {
		loadApplicationConfigFileFromYml(listOfTraces);
		return applicationYAMLFilesUtils.applyBlockListSafeList(listOfTraces);
	}

	private boolean isFileNotEligibleForObfuscation(String file) {

		if (instance.getSafeListFiles().contains(file)) {

			return true;
		}

		// RAW trace files are refused only when the application name is "OSV"; for any other
		// application they go on to be processed.
		if (utils.checkIfRawData(file) && "OSV".equals(userParameters.getAppName())) {
			LOG.error("This trace file is in RAW format. Obfuscation tool doesn't support this format.");
			LOG.info("Convert the file in txt format via DAT tool");
			ObfStatistic.getInstance().addFileWithError(file);
			return true;
		}

		return false;
	}

	private void initializeObfuscationParameters(List<String> confidentialFiles, List<String> regexpFiles,
			List<String> excludedRegexpFiles, List<String> deletedRegexFiles, List<String> referenceRegexFiles,
			List<TraceFile> listOfTraceFiles) throws Exception {
		randomEncryptionAlgorithm = new RandomEncryptionAlgorithm(userParameters.getExtensionLength());
		createReportingFiles();
		locateStaticFileFromZippedFolder(confidentialFiles, listOfTraceFiles);
		ObfStatistic.getInstance().addNumOfFilesToBeObfuscated(listOfTraceFiles.size());
		// This throws when no traces are left, which stops the run before any pattern is loaded.
		filesValidations(listOfTraceFiles);
		// Patterns are loaded only after the static file has been added to confidentialFiles, so
		// its strings are included below.
		deletionRegexList = patternSearching.getPatternLinesFromFile(deletedRegexFiles);
		excludedRegexList = patternSearching.getPatternLinesFromFile(excludedRegexpFiles);
		referenceRegexList = patternSearching.getPatternLinesFromFile(referenceRegexFiles);
		instance.getRegexList().addAll(patternSearching.getPatternLinesFromFile(regexpFiles));
		instance.getConfStringSet().addAll(patternSearching.getPatternLinesFromFile(confidentialFiles));
		instance.setSearchWholeWord(userParameters.isSearchWholeWord());
		csvObfuscationService = new CSVObfuscationService(listOfTraceFiles, utils, randomEncryptionAlgorithm,
				userParameters);
		csvObfuscationService.locateAllCSVs();
	}

	private void saveFilesAndCleanUp() throws Exception {
		if (!instance.getSafeListFiles().isEmpty()) {

			utils.copySafeListFiles(instance.getSafeListFiles(), userParameters.getOutputPath());
		}
		fillFiles();
	}

	private void locateStaticFileFromZippedFolder(List<String> confidentialFiles, List<TraceFile> listOfTraceFiles) {
		String staticFromZip = null;
		TraceFile staticTraceFile = null;
		if (instance.getApplicationRegexFile().getStaticInfoFile() != null) {
			for (TraceFile file : listOfTraceFiles) {
				if (Paths.get(file.getAbsolutePath()).getFileName().toString()
						.matches(instance.getApplicationRegexFile().getStaticInfoFile())) {
					staticFromZip = file.getAbsolutePath();
					staticTraceFile = file;
				}
			}
		}
		if (staticFromZip != null) {
			confidentialFiles.add(staticFromZip);
			listOfTraceFiles.remove(staticTraceFile);

			LOG.trace("Static from zip \"{}\" has been added.", staticFromZip);
		}
	}

	private void filesValidations(List<TraceFile> listOfTraceFiles) throws Exception {

		if (listOfTraceFiles.isEmpty()) {
			LOG.error("There aren't traces for obfuscation");
			throw new Exception("No trace files available for obfuscation.");
		}

		// Blocklisted entries are removed only after the emptiness check, so a list made up only
		// of blocklisted files can pass it and end up empty.
		listOfTraceFiles.removeIf(f -> instance.getBlockListFiles().contains(f));
	}

	private void fillFiles() throws Exception {
		utils.createMapFile(userParameters.getOutputPath(), singletonMapHandler.getMapHandler().getMapToBePrinted());
		utils.clearExtractedTraceFiles();
		utils.createReportFile(userParameters.getOutputPath(), userParameters.isDebugMode());
	}

	private ReportFileInfo createReportInfoForFile(TraceFile traceFile, long fileDuration) {
		ReportFileInfo report = new ReportFileInfo(utils.handleFileName(traceFile.getAbsolutePath()), fileDuration,
				countReplacedLines, countMatches, deletionIndexOfLine.size(), traceFile.getIndexWithUnreadableData(),
				userParameters.isDebugMode(), traceFile.getObfuscatedName());
		return report;
	}

	private void addApplicationRegexIfApplies(String file, List<FileForYaml> fileList) {

		AppliedFileType fileToYMLMatch = utils.getFileToYMLMatch(file, fileList);

		if (fileToYMLMatch != null) {
			regexPerFile.addAll(fileToYMLMatch.getRegex());
			exclusionsPerFile.addAll(fileToYMLMatch.getExcl_regex());
			deletionsPerFile.addAll(fileToYMLMatch.getDel_regex());
			referencePerFileSet.addAll(fileToYMLMatch.getRef_regex());
			DEBUG.logRegexFromYAMLPerTraceFile(fileToYMLMatch);
		}
		// The global regex, exclusion, deletion and reference lists are merged on top of any YAML
		// rules that match the file; because these are sets, a duplicate pattern is kept once.
		regexPerFile.addAll(instance.getRegexList());
		exclusionsPerFile.addAll(excludedRegexList);
		deletionsPerFile.addAll(deletionRegexList);
		referencePerFileSet.addAll(referenceRegexList);

		DEBUG.setTotalRegexPerFile(regexPerFile.size());
		DEBUG.setTotalExcludedRegex(exclusionsPerFile.size());
		DEBUG.setTotalDeletionRegexPerFile(deletionsPerFile.size());
		DEBUG.setTotalReferenceRegexPerFile(referencePerFileSet.size());
	}

	/*
	 * Turns the reference regular expressions into confidential strings for the
	 * given trace file
	 */
	public void findConfString(TraceFile traceFile, Set<String> referenceRegexSet) throws Exception {
        
		// With no reference patterns, no confidential strings are derived for the file.
		if (!referenceRegexSet.isEmpty()) {
			referencePerFileList.addAll(referenceRegexSet);
			patternSearching.transformRfRegexToConf(traceFile, referencePerFileList);
		}
	}

	private String obfuscateFileName(String fileName) {

		List<String> ipList = new ArrayList<>();
		// Only IPv4 addresses are replaced in file names and relative paths: four dot-separated
		// numbers from 0 to 255, not touching another dot or digit, so "a_10.0.0.1.log" matches
		// while "1.2.3.4.5" does not.
		ipList.add(
				"(?<!\\.|\\d)((?:(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9]))(?!(\\.|\\d))");

		List<MatchedResult> matchesInFileName = patternSearching.findRegexMatchesPerLine(ipList, fileName);
		String newFileName;
		if (matchesInFileName.size() > 0) {
			// A separate Encryption object is used here so the per-line encryption state is left
			// untouched.
			Encryption encryption = new Encryption(); 
			encryption.setLine(fileName);
			encryption.setMatchedResult(matchesInFileName);
			newFileName = randomEncryptionAlgorithm.encryptLine(encryption);
		}else {
			newFileName = fileName;
		}
		return newFileName;
	}

	private void findAllLineMatches(String line) throws Exception {
		// Excluded patterns are taken out of the line first, and both regex and confidential
		// matching work on what remains.
		String excludedOfLine = patternSearching.checkForExcludedPatternsInLine(new ArrayList<>(exclusionsPerFile),
				line);
		matchesOfLine
				.addAll(patternSearching.findRegexMatchesPerLine(new ArrayList<>(regexPerFile), excludedOfLine));
		matchesOfLine.addAll(patternSearching.findConfMatchesPerLine(new ArrayList<>(instance.getConfStringSet()),
				excludedOfLine, instance.isSearchWholeWord()));
	}

	private void setLineMatches(int index) {
		encryption.setMatchedResult(matchesOfLine);
		instance.getReplacedLines().set(index, randomEncryptionAlgorithm.encryptLine(encryption));
		countReplacedLines++;
		countMatches++;
	}

	private void checkForEmptyFile(TraceFile traceFile, int index) {
		if (index < 0) {
			LOG.debug("There are no trace lines to be anonymized on file {}", traceFile);
			ObfStatistic.getInstance().addNumOfFilesWithNoPrivateInfo(1);
			DEBUG.logEnd();
			emptyFile = true;
		} else {
			ObfStatistic.getInstance().addNumOfFilesObfuscated(1);
		}
	}

	/**
	 * Prepares for obfuscation by resetting data and applying app-specific rules.
	 * 
	 * - Calls addExcludedAndDeletedRegexPerFile() to set exclusions and deletions -
	 * Calls addApplicationRegexIfApplies() to add file-specific regex if needed -
	 * Calls findConfString() to detect confidential strings - Resets counters
	 * (replaced lines, matches, and empty file flag)
	 *
	 * @param traceFile the file to be processed
	 * @throws Exception if pattern setup or matching fails
	 */

	private void resetDataForFile(TraceFile traceFile) throws Exception {
		// Re-Initialize the list with the excluded regex patterns at the beginning of
		// each trace file
		addExcludedAndDeletedRegexPerFile();
		// Add application specific regex
		addApplicationRegexIfApplies(traceFile.getAbsolutePath(), instance.getApplicationRegexFile().getFile_list());
		// Find Conf strings set
		findConfString(traceFile, referencePerFileSet);
		countReplacedLines = 0;
		countMatches = 0;
		emptyFile = false;
	}

	/**
	 * Handles overlapping matches by selecting and replacing the chosen text.
	 * 
	 * - Uses the overlapping strings picker to choose among the overlapping
	 * matches and replaces them in the text
	 *
	 * @param index the index of the line being processed
	 */
	private void checkForOverLaps(int index) {
		overlapsPick = overlapsPicker.overlappingStringsHandler(matchesOfLine);
		encryption.setMatchedResult(overlapsPick);
		instance.getReplacedLines().set(index, randomEncryptionAlgorithm.encryptLine(encryption));
		countReplacedLines++;
		countMatches += overlapsPick.size();
	}

	private void clearLineData() {
		encryption.clearMatches();
		matchesOfLine.clear();
		overlapsPick.clear();
	}

	/********************
	 * Utilities functions
	 ******************************************/

	/**
	 * Adds the user provided deletion and exclusion patterns to the per-file
	 * sets.
	 **/

	public void addExcludedAndDeletedRegexPerFile() {

		if (!deletionRegexList.isEmpty()) {
			deletionsPerFile.addAll(deletionRegexList);

		}

		if (!excludedRegexList.isEmpty()) {
			exclusionsPerFile.addAll(excludedRegexList);
		}
	}

	/**
	 * This method removes the lines of the deletionIndexOfLine from the replaced
	 * lines list.
	 */
	public void deleteLinesFromFile() {

		/**
		 * The lines must be deleted from the end of the file to the start, so the
		 * list of indexes is reversed.
		 **/

		if (!deletionIndexOfLine.isEmpty()) {
			// Recorded indexes are already ascending because lines are read in order, so reversing
			// is enough to make them descending; this relies on no index being added out of order.
			Collections.reverse(deletionIndexOfLine);

			for (int i : deletionIndexOfLine) {
				// Indexes are deleted from highest to lowest, so removing one never shifts a line
				// still waiting to be removed; in ascending order, deleting index 2 and then index
				// 5 would remove the original line 6 instead of line 5.
				instance.getReplacedLines().remove(i);
			}
		}

		DEBUG.setTotalDeletedLinesPerFile(deletionIndexOfLine.size());

	}

	/**
	 * The method that clears the per-file lists and sets
	 */
	public void clearLists() {
		instance.getReplacedLines().clear();
		regexPerFile.clear();
		exclusionsPerFile.clear();
		deletionsPerFile.clear();
		deletionIndexOfLine.clear();
		referencePerFileSet.clear();
		referencePerFileList.clear();
	}

	/********************
	 * Loading function
	 ******************************************/
	/**
	 * This method creates the necessary folder structure for saving obfuscated
	 * files and their associated reports.
	 * 
	 * - Creates a folder named "obfuscate_files" inside the specified output path.
	 * - Creates a folder named "reports" inside the specified output path.
	 * 
	 * @throws Exception if there is an error during folder creation.
	 */
	private void createReportingFiles() throws Exception {

		utils.createOutputFolder(userParameters.getOutputPath() + File.separator + "obfuscate_files");
		utils.createOutputFolder(userParameters.getOutputPath() + File.separator + "reports");
	}

	/**
	 * Loads the application configuration file.
	 * 
	 * This method is responsible for loading the application configuration file
	 * according to the user specifications.
	 *
	 * @param listOfTraceFiles A List containing all the trace files of the model to
	 *                         be obfuscated.
	 * @throws IOException if the YAML file cannot be parsed.
	 */
	private void loadApplicationConfigFileFromYml(List<TraceFile> listOfTraceFiles) throws IOException {
		ApplicationConfigLoader applicationConfigLoader = new ApplicationConfigLoader();

		// The configuration file is needed only when both an application name and a configured
		// file name exist; otherwise loading is skipped.
		if (userParameters.getAppName() != null && instance.getApplicationRegexFile().getApplicationConfigFile() != null) {

			LOG.info("Integrated Application configuration file : {} , is expected as input ",
					instance.getApplicationRegexFile().getApplicationConfigFile());
			// It is mandatory for integrated applications
			// Search for the application configuration file
			for (TraceFile file : listOfTraceFiles) {

				if (file.getAbsolutePath()
						.matches("(.*)" + instance.getApplicationRegexFile().getApplicationConfigFile())) {

					applicationConfigLoader.initFromCmd(file.getAbsolutePath()).loadAppConfigFile();
					applicationConfigLoader.createConfigFileLists();
					// The return right after removing the file keeps this loop from running on
					// after the list has changed, so no ConcurrentModificationException occurs.
					listOfTraceFiles.remove(file);

					LOG.info("Application configuration file {} was found as input", file.getAbsolutePath());
					return;
				}
			}

			// An application that expects a configuration file stops the run if none of the traces
			// matches it.
			throw new IllegalArgumentException("Application configuration file"
					+ instance.getApplicationRegexFile().getApplicationConfigFile() + " was not found.\n "
					+ "Please ensure that the provided input and/or application type are correct");
		}
	}

}
