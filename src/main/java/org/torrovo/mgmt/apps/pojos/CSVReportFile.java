/*
 * Report for one CSV file, carrying its name plus column and value counts set once in the
 * constructor. Only the column and value counters are overridden, so the other Report counters
 * stay 0.
 */
package org.torrovo.mgmt.apps.pojos;

import org.torrovo.mgmt.apps.interfaces.Report;

public class CSVReportFile implements Report {

    private String fileName;
    private int totalObfuscatedColumns;
    private int totalObfuscatedValues;

    public CSVReportFile(String fileName, int totalObfuscatedColumns, int totalObfuscatedValues) {
        this.fileName = fileName;
        this.totalObfuscatedColumns = totalObfuscatedColumns;
        this.totalObfuscatedValues = totalObfuscatedValues;
    }

    @Override
    public int getTotalObfuscatedColumns() {
        return totalObfuscatedColumns;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getTotalObfuscatedValues() { return totalObfuscatedValues; }

    @Override
    public String reportResult() {
        // For example, file a.csv with 2 columns and 10 values gives two lines: the file name,
        // then the counts, each ending in a newline.
        String message = "CSV File: " + this.getFileName() + "\n" +
                "Columns that where obfuscated: " + this.getTotalObfuscatedColumns() +
                " containing a total of : " + this.getTotalObfuscatedValues() + " obfuscated strings" + "\n";
        return message;
    }
}
