package org.torrovo.mgmt.apps.services;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import me.tongfei.progressbar.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.encryption.RandomEncryptionAlgorithm;
import org.torrovo.mgmt.apps.interfaces.Report;
import org.torrovo.mgmt.apps.pojos.CSVFileList;
import org.torrovo.mgmt.apps.pojos.CSVReportFile;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.TraceFile;
import org.torrovo.mgmt.apps.pojos.UserParameters;
import org.torrovo.mgmt.apps.utils.KeyValuePair;
import org.torrovo.mgmt.apps.utils.ObfProgressBar;
import org.torrovo.mgmt.apps.utils.ObfStatistic;
import org.torrovo.mgmt.apps.utils.Utils;

public class CSVObfuscationService {
    private static Logger LOG = LoggerFactory.getLogger(CSVObfuscationService.class);
    private List<TraceFile> tracefiles;
    private SingletonInputLists instance = SingletonInputLists.getInstance();
    private List<KeyValuePair<TraceFile, CSVFileList>> csvFiles = new ArrayList<>();
    private Utils utils;
    private ObfProgressBar obfProgressBar = new ObfProgressBar();
    private RandomEncryptionAlgorithm randomEncryptionAlgorithm;
    private UserParameters userParameters;
    private int totalObfuscatedValues = 0, totalObfuscatedColumns = 0, headerPosition = 0, totalColumns = 0;

    
    public CSVObfuscationService(List<TraceFile> tracefiles, Utils utils,
                                 RandomEncryptionAlgorithm randomEncryptionAlgorithm, UserParameters userParameters) {
        this.tracefiles = tracefiles;
        this.utils = utils;
        this.randomEncryptionAlgorithm = randomEncryptionAlgorithm;
        this.userParameters = userParameters;
    }

    public void startObfuscation() throws FileNotFoundException {
        for (KeyValuePair<TraceFile, CSVFileList> csvFile : ProgressBar.wrap(csvFiles,
                obfProgressBar.setProgressBar("CSV Obfuscation Process").setInitialMax(csvFiles.size()))) {
            // Fills the trace file's lines; getLines below depends on this call.
            utils.readFromFile(csvFile.getKey());
            if (isCSVMalformed(csvFile.getValue(), csvFile.getKey().getLines())){
                LOG.warn("CSV file \"{}\" has mutable number of columns!", csvFile.getKey().getPath());
            }
            setUP(csvFile.getKey().getLines());
            try{
                obfuscateCSV(csvFile.getValue(), csvFile.getKey().getLines());
            }
            catch (IllegalArgumentException e){
                LOG.error(e.getMessage());
                ObfStatistic.getInstance().addFileWithError(csvFile.getKey().getAbsolutePath());
                continue;
            }
            Report report = new CSVReportFile(csvFile.getKey().getAbsolutePath(),
                    totalObfuscatedColumns, totalObfuscatedValues);
            utils.saveObfuscatedResultsAndReportFiles(userParameters.getOutputPath(), csvFile.getKey(), report,
                    instance.getCsvReplacedLines());
            ObfStatistic.getInstance().addNumOfFilesObfuscated(1);
        }
    }

    private void setUP(List<String> traceLines){
        headerPosition = 0;
        totalObfuscatedValues = 0;
        totalObfuscatedColumns = 0;
        totalColumns = 0;
        // The buffer is shared and reused for every file, so it must be refilled before the lines
        // are replaced by index.
        instance.getCsvReplacedLines().clear();
        instance.getCsvReplacedLines().addAll(traceLines);
    }
    private void obfuscateCSV(CSVFileList fileToYMLMatch, List<String> traceLines) throws IllegalArgumentException {
        List<String> columnsToObfuscate = locateIndexOfColumns(fileToYMLMatch, traceLines.get(0));
        // counter moves in step with i, so replaced lines keep their positions. When
        // headerPosition is 1, index 0 (the header) stays untouched.
        int counter = headerPosition;
        for (int i =headerPosition ; i < traceLines.size(); i++) {
            String line = traceLines.get(i);
            // The -1 limit keeps trailing empty fields: "a,b," gives three fields and the join
            // below restores the final delimiter. split reads the delimiter as a regular
            // expression, while join inserts it as plain text.
            String[] split = line.split(fileToYMLMatch.getDelimiter(), -1);
                for (String column : columnsToObfuscate) {
                    // Example: "a,b" splits into two fields, so column "2" is logged and skipped
                    // for that line.
                    if (split.length <= Integer.parseInt(column)){
                        LOG.debug("Given index \"{}\" in line \"{}\" could not be resolved.", column, i);
                        continue;
                    }
                    split[Integer.parseInt(column)] = randomEncryptionAlgorithm.encryptValue(
                            split[Integer.parseInt(column)]);
                    totalObfuscatedValues++;
                }
            line = String.join(fileToYMLMatch.getDelimiter(), split);
            instance.getCsvReplacedLines().set(counter, line);
            counter++;
        }
    }

    private List<String> locateIndexOfColumns(CSVFileList fileToYMLMatch, String line) throws IllegalArgumentException {
        List<String> declaredColumns = fileToYMLMatch.getColumnsToObfuscate();
        // A copy, so clearing it below leaves the configured list unchanged. Without a header, the
        // declared entries are returned as they are and must be numeric indexes.
        List<String> columnsToObfuscate = new ArrayList<>(declaredColumns);
        //split with the actual split sign
        String[] values = line.split(fileToYMLMatch.getDelimiter());
        // if the file has a header, resolve the declared column names to indexes
        if (fileToYMLMatch.hasHeader()){
            //header fields exist in line 0 of file.
            headerPosition = 1;
            columnsToObfuscate.clear();
            // Example: header "id,name,mail" with declared ["mail","0"]. At i=0 the numeric "0" is
            // added once; at i=2 "mail" matches and "2" is added. The result is ["0","2"].
            for (int i = 0; i < values.length; i++){
                for(String header: declaredColumns){
                    //a declared index is used as it is.
                    if(isHeaderIndexProvided(header)){
                        if (!columnsToObfuscate.contains(header))
                            columnsToObfuscate.add(header);
                        continue;
                    }
                    if(values[i].equals(header)){
                        // If a name appears in several header fields, every matching index is
                        // added.
                        columnsToObfuscate.add(String.valueOf(i));
                    }
                }
            }
            // Also thrown when the declared list is empty but a header is expected.
            if (columnsToObfuscate.isEmpty())
                throw new IllegalArgumentException("Header value for CSV has been set to \"" + fileToYMLMatch.hasHeader() +
                		"\" but declared header was not found.\n Please ensure that the provided input is correct");
        }
        // The column count reported for this file, numeric indexes included.
        totalObfuscatedColumns = columnsToObfuscate.size();
        return columnsToObfuscate;
    }

    public void locateAllCSVs() {
        ListIterator<TraceFile> stringListIterator = tracefiles.listIterator();
        while (stringListIterator.hasNext()){
            TraceFile trace = stringListIterator.next();
            CSVFileList fileToYMLMatch = utils.getCSVFileToYMLMatch(trace.getAbsolutePath(),
                    instance.getApplicationRegexFile().getCsv_file_list());
            if (fileToYMLMatch != null) {
                KeyValuePair<TraceFile, CSVFileList> csvFile = new KeyValuePair<>(trace, fileToYMLMatch);
                csvFiles.add(csvFile);
                // Removing through the iterator avoids a ConcurrentModificationException.
                // Unmatched files stay in the caller's list.
                stringListIterator.remove();
            }
        }
        LOG.info("Total CSV files to obfuscate: " + csvFiles.size());
        ObfStatistic.getInstance().addNumOfFilesToBeObfuscated(csvFiles.size());
    }

    // Returns true if input is valid header index, false otherwise.
    private boolean isHeaderIndexProvided(String header){
        try{
            // Any string that Integer.parseInt accepts counts as an index; anything else is
            // treated as a header name.
            Integer.parseInt(header);
            return true;
        }
        catch (Exception ex){
            return false;
        }
    }

    // Returns true if csv file has mutable number of columns. Value is true when number of columns of any line
    // differs from the one found in the first line.
    private boolean isCSVMalformed(CSVFileList fileToYMLMatch, List<String> lines){
        String[] lineSplit = lines.get(0).split(fileToYMLMatch.getDelimiter(), -1);
        totalColumns = lineSplit.length;
        for(String line: lines){
            // Stops at the first mismatch. Example: "a,b,c" then "d,e" gives 3 then 2 fields, so
            // it returns true.
            int columns = line.split(fileToYMLMatch.getDelimiter(), -1).length;
            if (columns != totalColumns)
                return true;
        }
        return false;
    }
    public List<KeyValuePair<TraceFile, CSVFileList>> getAllCSVFiles() {
        // Returns the live list, not a copy.
        return csvFiles;
    }
}
