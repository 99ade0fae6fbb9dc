/*
 * Collects per-trace-file counts and the regexes applied to that file, then writes them as one
 * TRACE log message. Callers use the shared instance in order: logStart resets all state and
 * records the file name, the setters and logRegexFromYAMLPerTraceFile fill it in, and logEnd
 * composes header, totals, regex listing and footer. The isDebugEnabled flag is only stored and
 * returned here; whether anything is written depends on the logger's TRACE level.
 */
package org.torrovo.mgmt.apps.utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.pojos.AppliedFileType;

public class DebugLogger {

	private static Logger LOG = LoggerFactory.getLogger(DebugLogger.class);

	private static volatile DebugLogger instance;

	private int totalRegexPerFile;
	private int totalDeletionRegexPerFile;
	private int totalExcludedRegex;
	private int totalReferenceRegexPerFile;

	private int totalTraceLinesPerFile;
	private int totalObfuscatedLinesPerFile;
	private int totalDeletedLinesPerFile;
	private int totalLinesWithSkippedChars;

	private String header;
	private String footer;
	private String regexesPerFile;
	private String totalResultPerFile;
	private String file;

	private boolean isDebugEnabled = false;

	/**
	 * Double-checked lazy creation: the volatile field makes a fully built instance visible, and
	 * the local copy avoids a second volatile read on the fast path.
	 */
	public static DebugLogger getInstance() {
		DebugLogger result = instance;
		if (result != null) {
			return result;
		}
		synchronized (DebugLogger.class) {
			if (instance == null) {
				instance = new DebugLogger();
			}
			return instance;
		}
	}

	public void logRegexFromYAMLPerTraceFile (AppliedFileType appliedFileType) {
		// Each list must be non-null, since createReformatRegex calls isEmpty on it; call after
		// logStart, which clears this text.
		regexesPerFile = createReformatRegex("Default Regex",  appliedFileType.getRegex())
				+ createReformatRegex("Deletion Regex", appliedFileType.getDel_regex())
				+ createReformatRegex("Excluded Regex", appliedFileType.getExcl_regex())
				+ createReformatRegex("Reference Regex",  appliedFileType.getRef_regex());
	}

	public void logStart(String file) {
		// Reset first: header and footer start null until resetVariables sets them.
		resetVariables();
		this.file = file;			
	}

	public void logEnd() {
		LOG.trace(createMessage().toString());
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.isDebugEnabled = debugEnabled;
	}

	public boolean isDebugEnabled() {
		return isDebugEnabled;
	}

	private String createMessage() {

		// header is appended to, not replaced, so a second logEnd before the next logStart repeats
		// the started line.
		header += "Obfuscation started for: " + file + "\n";
		totalResultPerFile = "Trace lines: " + totalTraceLinesPerFile 
				+ "\nObfuscated lines: " + totalObfuscatedLinesPerFile
				+ "\nDeleted lines: " + totalDeletedLinesPerFile 
				+ "\nLines with skipped characters: " + totalLinesWithSkippedChars 
				+ "\nRegular expressions: " + totalRegexPerFile
				+ "\nDeletion regular expressions: " + totalDeletionRegexPerFile
				+ "\nExclusion regular expressions: " + totalExcludedRegex
				+ "\nReference regular expressions: " + totalReferenceRegexPerFile + "\n";

		String totalsMessage = header + totalResultPerFile + regexesPerFile + footer;

		return totalsMessage;
	}

	private String reduceStringSize(String string) {
		int splitStringIndex = 50;
		// Inserts a single break after 50 characters, so a 120-character regex becomes 50
		// characters, a newline and the other 70.
		if (string.length() > splitStringIndex){
			String substring = string.substring(0, splitStringIndex);
			String substring1 = string.substring(splitStringIndex);
			string = substring+"\n"+substring1;
		}
		return string;
	}

	private String createReformatRegex(String type, List<String> regex) {
		// Empty lists add nothing to the message.
		if (regex.isEmpty()) {
			return "";
		}

		// Above this many regular expressions only their count is reported
		int regexSizeLimit = 50;
		// With 60 regexes this returns \nTotal Default Regex are 60\n instead of listing them.
		if (regex.size() > regexSizeLimit) {
			return "\nTotal "+ type + " are " + regex.size() + "\n";
		}

		String header = "\n" + type + " from .yaml\n";
		String message = "";

		for (String element : regex) {
			message += "--------   "+reduceStringSize(element) + "\n";		
		}
		return header+message;
	}

	public void setTotalRegexPerFile(int totalRegexPerFile) {
		this.totalRegexPerFile = totalRegexPerFile;
	}

	public void setTotalDeletionRegexPerFile(int totalDeletionRegexPerFile) {
		this.totalDeletionRegexPerFile = totalDeletionRegexPerFile;
	}

	public void setTotalExcludedRegex(int totalExcludedRegex) {
		this.totalExcludedRegex = totalExcludedRegex;
	}

	public void setTotalReferenceRegexPerFile(int totalReferenceRegexPerFile) {
		this.totalReferenceRegexPerFile = totalReferenceRegexPerFile;
	}

	public void setTotalTraceLinesPerFile(int totalTraceLinesPerFile) {
		this.totalTraceLinesPerFile = totalTraceLinesPerFile;
	}

	public void setTotalObfuscatedLinesPerFile(int totalObfuscatedLinesPerFile) {
		this.totalObfuscatedLinesPerFile = totalObfuscatedLinesPerFile;
	}

	public void setTotalDeletedLinesPerFile(int totalDeletedLinesPerFile) {
		this.totalDeletedLinesPerFile = totalDeletedLinesPerFile;
	}

	public void setTotalLinesWithSkippedChars(int totalLinesWithSkippedChars) {
		this.totalLinesWithSkippedChars = totalLinesWithSkippedChars;
	}

	private void resetVariables() {
		totalRegexPerFile= 0;
		totalDeletionRegexPerFile= 0;
		totalExcludedRegex= 0;
		totalReferenceRegexPerFile= 0;
		totalTraceLinesPerFile= 0;
		totalObfuscatedLinesPerFile= 0;
		totalDeletedLinesPerFile= 0;
		totalLinesWithSkippedChars= 0;
		header="";
		// The footer is set here rather than at declaration, so it exists only after logStart.
		footer = "<------------------------------------------------------------------------------------>";
		regexesPerFile="";
		totalResultPerFile="";
	}
}
