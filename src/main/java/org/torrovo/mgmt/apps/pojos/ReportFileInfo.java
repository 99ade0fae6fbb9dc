package org.torrovo.mgmt.apps.pojos;

import java.util.Arrays;
import java.util.List;

import org.torrovo.mgmt.apps.interfaces.Report;

public class ReportFileInfo implements Report {

    private String fileName;
    /**
     * reportResult divides this by 1000 for seconds and by 60000 for minutes, so it is treated as
     * milliseconds.
     */
    private long fileDuration;
    private int totalObfuscatedLines;
    private int totalObfuscatedValues;
    private int totalDeletedLines;
    /**
     * Must not be null, because getTotalLinesWithSkippedChars and reportResult call size() on it.
     * The reference is stored as passed, so later changes made by the caller show up in the
     * report.
     */
    private List<Integer> linesWithSkippedChars;
    private boolean isDebugEnabled;
    private String obfuscatedName;

    public ReportFileInfo(String fileName, long fileDuration, int totalObfuscatedLines, int totalObfuscatedValues, int totalDeletedLines, List<Integer> linesWithSkippedChars, boolean isDebugEnabled, String obfuscatedName) {
        this.fileName = fileName;
        this.fileDuration = fileDuration;
        this.totalObfuscatedLines = totalObfuscatedLines;
        this.totalObfuscatedValues = totalObfuscatedValues;
        this.totalDeletedLines = totalDeletedLines;
        this.linesWithSkippedChars = linesWithSkippedChars;
        this.isDebugEnabled = isDebugEnabled;
        this.obfuscatedName = obfuscatedName;
    }

    @Override
    public long getFileDuration() {
        return fileDuration;
    }

    @Override
    public int getTotalObfuscatedLines() {
        return totalObfuscatedLines;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getTotalObfuscatedValues() {
        return totalObfuscatedValues;
    }

    @Override
    public int getTotalDeletedLines() {
        return totalDeletedLines;
    }

    @Override
    public int getTotalLinesWithSkippedChars() {
        // The count is the list size, not a separately stored value.
        return linesWithSkippedChars.size();
    }

    @Override
    public String reportResult() {
        String message = "file: " + getFileName() + "\n" +
                "Lines that where obfuscated: " + getTotalObfuscatedLines() + " containing a total of : " + getTotalObfuscatedValues() + " obfuscated strings" + "\n" +
                "Lines that were deleted: " + getTotalDeletedLines() + "\n";

        if (linesWithSkippedChars.size() != 0) {
            // The count shows the full size, but only the first 100 indexes are printed; for
            // example, 250 entries print a count of 250 and 100 indexes.
            message += "Lines with skipped characters: " + getTotalLinesWithSkippedChars() + "\n" +
                    "Indexes of lines with skipped characters (first 100 entries): " + Arrays.toString(linesWithSkippedChars.stream().limit(100).toArray()) + "\n";
        }
        if (null != obfuscatedName) {
            message += "File name was renamed to obfuscated value: " + obfuscatedName + "\n";
        }

        if(isDebugEnabled) {
            // Integer division truncates, so a fileDuration of 90500 prints "90 seconds, or 1
            // minutes." These are two forms of one duration, not parts to add together.
            message += "Duration of obfuscation: " + String.valueOf(getFileDuration() / 1000) + " seconds, or " + String.valueOf(getFileDuration()/60000) + " minutes." + "\n";
        }
        return message;
    }
}
