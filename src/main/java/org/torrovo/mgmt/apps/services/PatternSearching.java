package org.torrovo.mgmt.apps.services;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jregex.Matcher;
import jregex.Pattern;
import jregex.PatternSyntaxException;
import jregex.REFlags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.controllers.OverlappingStringsPicker;
import org.torrovo.mgmt.apps.pojos.MatchedResult;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.TraceFile;
import org.torrovo.mgmt.apps.pojos.URIPatternHelper;
import org.torrovo.mgmt.apps.utils.ObfProgressBar;
import org.torrovo.mgmt.apps.utils.Utils;

/**
 * Finds regex and static-string matches inside single trace lines; the match list is reused
 * between calls, so an instance must not be used from several threads.
 */
public class PatternSearching {

	// matches of this regular expression get only the relevant part of the URI extracted
	private static final String URI_REGEX = "\\b(?:http|https|sip|sips|tel|ftp|tftp|ssh|sftp|xmpp|ldap|ldaps|fax|dns):(?:/*(?:[-a-zA-Z0-9+&@#/%?=~_|!:,.\\[\\]]*[-a-zA-Z0-9+&@#/%=~_|])(?:(?:(?:[a-zA-Z0-9-._~!$&'()*+,=:]|%[0-9A-F]{2})*)@)?(?:(?:[a-zA-Z0-9-._~!$&'()*+,=]|%[0-9A-F]{2})*)(?::(\\\\d*))?(/?:(?:[a-zA-Z0-9-._~!$&'()*+,=:@/?]|%[0-9A-F]{2})*)?|(/??:(?:[a-zA-Z0-9-._~!$&'()*+,=:@]|%[0-9A-F]{2})+(?:[a-zA-Z0-9-._~!$&'()*+,=:@/]|%[0-9A-F]{2})*)?)(\\\\??:(?:(?::[a-zA-Z0-9-._~!$&'()*+,=:/?@]|%[0-9A-F]{2})*))?(#(?:(?:[a-zA-Z0-9-._~!$&'()*+,=:/?@]|%[0-9A-F]{2})*))?\\b";

	private Utils utils = new Utils();

	private ObfProgressBar obfProgressBar = new ObfProgressBar();
	private SingletonInputLists instance = SingletonInputLists.getInstance();

	/**
	 * This field is returned directly by findRegexMatchesPerLine and cleared on the next call, so
	 * callers have to copy it before searching again.
	 */
	private List<MatchedResult> regexMatchesOfLine = new ArrayList<MatchedResult>();

	private static final Logger LOG = LoggerFactory.getLogger(PatternSearching.class);

	/**
	 * Makes sure a match's whole-match entry (group 0) is replaced by its first captured group,
	 * and by that group only.
	 */
	private boolean removeRegexMatchesOfLine = true;
	boolean printCountCharacters = false;

	/**
	 * This method finds the positions of the strings that match with the input
	 * patterns in the current processed line
	 * 
	 * @param regexList: list of regular expressions
	 * @param line:      Input string to search in
	 * @return position of string found based on defined patterns
	 *
	 * @throws PatternSyntaxException if one of the regular expressions is invalid
	 */
	public List<MatchedResult> findRegexMatchesPerLine(List<String> regexList, String line) throws PatternSyntaxException {
		// The list holds the found matches in 1 line

		regexMatchesOfLine.clear();

		for (Iterator<String> regexStrings = regexList.iterator(); regexStrings.hasNext();) {
			final String regex = regexStrings.next();
			Pattern pattern;
			try {

				pattern = new Pattern(regex, REFlags.UNICODE);
				Matcher matcher = pattern.matcher(line);
				// For each regex match found in the current line by the current regular
				// expression - [startIndex, endIndex)

				findResultsFromMatches(line, regex, pattern, matcher);

			} catch (jregex.PatternSyntaxException ex) {
				// A syntax error ends the whole search; any other exception is logged and the
				// search goes on with the next regex.
				LOG.error("The following regular exception {} could not be used. Please check the syntax for correctness.", regex);

				throw ex;
			} catch (Exception e) {
				LOG.error("Error: file line[{}] - regex-{}-", ObfuscationService.getIndexLine(), regex);
				countCharacters(line, ObfuscationService.getIndexLine(), true);
				LOG.error("Error:(findRegexMatchesPerLine) Exception:", e);
			}
		}

		return regexMatchesOfLine;
	}

	private void findResultsFromMatches(String line, final String regex, Pattern pattern, Matcher matcher) {

		// For every match, group 0 is added first; if the regex has capture groups, the first
		// captured group then replaces it, so only the captured parts are kept.
		while (matcher.findAll().hasMore()) {
			removeRegexMatchesOfLine = true;
			printCountCharacters = false;

			int groupCount = pattern.groupCount();

			// jregex counts group 0 in groupCount, so every group is visited.
			for (int i = 0; i < groupCount; i++) {
				// A group that took no part in this match gets a debug line only;
				// printCountCharacters is false here, so the character breakdown is not logged.
				if (!matcher.isCaptured(i)) {
					LOG.debug("file line[{}] - Capture group[{}] groupCount[{}] - matcher[{}] for regex:-{}-", ObfuscationService.getIndexLine(), i, groupCount,
							matcher.group(i), regex);
					countCharacters(line, ObfuscationService.getIndexLine(), printCountCharacters);
					printCountCharacters = false;
				}

				else
					addResultToList(i, matcher, regex, line);

			}
		}

	}

	private void addResultToList(int i, Matcher matcher, final String regex, String line) {

		// a captured group replaces the previously added match once per found match
		if (i >= 1 && removeRegexMatchesOfLine) {
			if (!regexMatchesOfLine.isEmpty()) {
				regexMatchesOfLine.remove(regexMatchesOfLine.size() - 1);
				removeRegexMatchesOfLine =false;
			} else {
				LOG.error(
						"Error: Can not remove regexMatchesOfLine it is Empty - matcher.group_i({})[{}] - regex-{}- in line[{}] of file. ",
						i, matcher.group(i), regex, ObfuscationService.getIndexLine());
				countCharacters(line, ObfuscationService.getIndexLine(), true);
			}
		}

		String groupResult = matcher.group(i);
		MatchedResult matchedResult;
			// URI matches keep only the extracted part, whose positions are relative to the group;
			// e.g. for "tel:123" at index 10, the start is 10+4=14 and the end is 10+4+3=17.
			if (URI_REGEX.equals(regex)) {
			URIPatternHelper uriExtractedMatch = getStringFromURI(groupResult);
			matchedResult = new MatchedResult(line, regex,

					uriExtractedMatch.getExtractedString(),
					matcher.start(i) + uriExtractedMatch.getStartPosition(),
					matcher.start(i) + uriExtractedMatch.getEndPosition());

		} else {
			matchedResult = new MatchedResult(line, regex,

					groupResult,
					matcher.start(i),
					matcher.end(i));

		}
		// Null or blank captures are not added, yet if a group was removed above it is still gone.
		if (matcher.group(i) != null && !matcher.group(i).trim().isEmpty()) {

			regexMatchesOfLine.add(matchedResult);
		} else
			LOG.debug("Not added: matcher[{}] i=[{}] - regex-{}- in line[{}] of file.", matcher.group(i), i, regex,
					ObfuscationService.getIndexLine());
	}

	/**
	 * Logs how often each character occurs, with whitespace written by name, to help find out why
	 * a regex misbehaved on a line; it does nothing when printLog is false.
	 */
	public void countCharacters(String lineText, int line, boolean printLog) {

		if (printLog) {
			Map<String, Integer> counts = new LinkedHashMap<>();
			StringBuilder sb = new StringBuilder();
			// Count occurrences of each character
			for (int i = 0; i < lineText.length(); i++) {
				char c = lineText.charAt(i);
				String key;
				switch (c) {
				case ' ':
					key = "SPACE";
					break;
				case '\t':
					key = "\\t";
					break;
				case '\n':
					key = "\\n";
					break;
				case '\r':
					key = "\\r";
					break;
				default:
					key = String.valueOf(c);
					break;
				}

				counts.put(key, counts.getOrDefault(key, 0) + 1);
			}

			// Print the occurrences on a single line

			counts.forEach((k, v) -> sb.append(k).append(" = ").append(v).append(" - "));

			LOG.debug("line[{}] contains:\n{}", line, sb.toString());
		}
	}

	public List<MatchedResult> findConfMatchesPerLine(List<String> confStringList, String line, boolean searchWholeWord) {
		List<MatchedResult> confMatchesOfLine = new ArrayList<MatchedResult>();

		for (Iterator<String> confStrings = confStringList.iterator(); confStrings.hasNext();) {
			String confString = confStrings.next();
			int start = 0;
			int end;
			String tmpLine = line;
			// Every found occurrence is blanked out with spaces of the same length, and the next
			// search starts after it, so it finds the next occurrence while positions stay in
			// line with the original line.
			while ((start = getConfStringPosition(searchWholeWord, confString, tmpLine, start)) != -1) {
				end = start + confString.length();

				// in case of duplicate occurrences of confidential strings
				String result = tmpLine.substring(start, end);
				MatchedResult matchedResult = new MatchedResult(line, confString, result, start, end);
				confMatchesOfLine.add(matchedResult);

				// Searching on from the same spot would find it again and again and never end,
				// e.g. for a string of spaces, which blanking leaves unchanged.
				tmpLine = tmpLine.substring(0, start) + createSpacesString(confString.length())
						+ tmpLine.substring(end);
				start = end;
			}

		}

		return confMatchesOfLine;
	}

	private int getConfStringPosition(boolean searchWholeWord, String confString, String tmpLine, int start) {
		int linePos = -1;
		// Determine the start position of the strings that match with the input pattern
		if (searchWholeWord) {
			// search only whole words
			if (start < 0)
				start = 0;
			// Without this bound check, Matcher.find would throw IndexOutOfBoundsException for a
			// start past the end.
			if (start >= tmpLine.length())
				return linePos;
			java.util.regex.Pattern pattern = java.util.regex.Pattern
					.compile("\\b" + java.util.regex.Pattern.quote(confString) + "\\b");
			java.util.regex.Matcher matcher = pattern.matcher(tmpLine);

			if (matcher.find(start)) {
				linePos = matcher.start();
			}
		} else {
			// find first indexOf
			linePos = tmpLine.indexOf(confString, start);
		}

		return linePos;
	}

	/**
	 * @param files the files containing regular expressions or static strings
	 * @return the list of non-empty lines of the files
	 * @throws Exception if a file could not be read
	 */
	public List<String> getPatternLinesFromFile(List<String> files) throws Exception {
		List<String> patterns = new ArrayList<String>();
		// Read from file the regular expressions and confidential string to be replaced
		try {
			for (String file : files) {
				TraceFile patternFile = new TraceFile(file);
				utils.readFromFile(patternFile);
				patterns.addAll(patternFile.getLines());

			}
		} catch (IOException e) {
			LOG.error("Could not read regex/conf. String file");
			e.printStackTrace();
			throw new Exception("Could not read regex/conf. String file");
		}
		// Only empty lines are dropped; lines made only of spaces stay in as patterns.
		patterns.removeIf(item -> item.isEmpty());
		return patterns;
	}

	/**
	 * Apply the input regular expressions and extract static values to include to
	 * the static list of confidential strings
	 *
	 * @param traceFile
	 * @param refRegexList
	 */

	protected void transformRfRegexToConf(TraceFile traceFile, List<String> refRegexList) throws Exception {

		if (refRegexList.size() > 0) {
			LOG.info("Use of reference regex for extracting static information from provided log files");
			LOG.debug("Extracting confidential strings from \"" + traceFile.getAbsolutePath() + "\"...");

			scanLinesForReferenceStrings(refRegexList, traceFile);

		}
	}

	private void scanLinesForReferenceStrings(List<String> regexList, TraceFile traceFile) throws Exception {

		InputStream input = new FileInputStream(traceFile.getAbsolutePath());
		// Malformed UTF-8 bytes are skipped silently rather than stopping the scan of the file.
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.IGNORE)
				.onUnmappableCharacter(CodingErrorAction.IGNORE);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(input, decoder))) {

			String line;

			while ((line = br.readLine()) != null) {

				List<MatchedResult> matchesOfLine = new ArrayList<MatchedResult>();
				matchesOfLine.addAll(findRegexMatchesPerLine(regexList, line));

				// When two or more matches share a line, the overlap picker has to choose first,
				// so overlapping pieces are not each added as confidential strings.
				if (matchesOfLine.size() >= 2) {
					OverlappingStringsPicker overlapsPicker = new OverlappingStringsPicker();
					List<MatchedResult> overlapsPick = overlapsPicker.overlappingStringsHandler(matchesOfLine);
					instance.getConfStringSet().addAll(

							overlapsPick
									.stream()
									.flatMap(p -> Stream.of(p.getResult())).collect(Collectors.toList()));
				} else {
					instance.getConfStringSet().addAll(

							matchesOfLine
									.stream()
									.flatMap(p -> Stream.of(p.getResult())).collect(Collectors.toList()));
				}
			}

			input.close();
		} catch (IOException ex) {
			LOG.error(ex.getMessage());
		}
	}

	private URIPatternHelper getStringFromURI(String groupResult) {

		URIPatternHelper resultFromURI = new URIPatternHelper();
		resultFromURI.setExtractedString(groupResult);
		resultFromURI.setStartPosition(0);
		resultFromURI.setEndPosition(groupResult.length());

		String[] matchKeep = new String[0];
		// The split parts decide what is extracted: for "sip:alice@host", element 1 is "alice".
		// When there are fewer than two parts, the whole match is kept.
		if (groupResult.startsWith("sip:") | groupResult.startsWith("sips:")) {

			matchKeep = groupResult.split(":|@|;");
		} else if (groupResult.startsWith("http://") | groupResult.startsWith("https://")) {

			matchKeep = groupResult.split("://|:");
		} else if (groupResult.startsWith("ldaps://") | groupResult.startsWith("ldap://")) {
			matchKeep = groupResult.split("://");
		} else if (groupResult.startsWith("ftp://") | groupResult.startsWith("tftp://")
				| groupResult.startsWith("sftp://")) {
			matchKeep = groupResult.split("://");
		} else if (groupResult.startsWith("ssh://")) {
			matchKeep = groupResult.split("ssh://|@");
		} else if (groupResult.startsWith("tel:")) {
			matchKeep = groupResult.split(":");
		} else if (groupResult.startsWith("fax:")) {
			matchKeep = groupResult.split(":");
		}

		if (matchKeep.length > 1) {
			resultFromURI.setExtractedString(matchKeep[1]);

			// The kept part follows the scheme's separator, ":" or "://".
			int schemeEnd = groupResult.indexOf(':');
			int start = schemeEnd + (groupResult.startsWith("://", schemeEnd) ? 3 : 1);
			resultFromURI.setStartPosition(start);
			resultFromURI.setEndPosition(start + matchKeep[1].length());
		}

		return resultFromURI;
	}

	public String checkForExcludedPatternsInLine(List<String> excludedRegexList, String line) throws Exception {
		List<MatchedResult> excludedStrings = findRegexMatchesPerLine(excludedRegexList, line);
		StringBuilder excludedSB = new StringBuilder(line);

		if (excludedStrings.isEmpty())
			return line;

		// Each excluded range is blanked with spaces of the same length, so the line keeps its
		// length and later match positions stay valid.
		for (MatchedResult match : excludedStrings) {
			int start = match.getStartPosition();
			int end = match.getEndPosition();
			excludedSB.replace(start, end, createSpacesString(end - start));
		}

		return excludedSB.toString();
	}

	private String createSpacesString(int length) {

		StringBuffer outputBuffer = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			outputBuffer.append(" ");
		}
		return outputBuffer.toString();
	}

	public boolean checkIfExistDeletionPatternsInLine(List<String> deletionRegexList, String line) throws Exception {
		List<MatchedResult> deletionStrings = findRegexMatchesPerLine(deletionRegexList, line);

		if (deletionStrings.isEmpty())
			return false;
		else
			return true;
	}

}
