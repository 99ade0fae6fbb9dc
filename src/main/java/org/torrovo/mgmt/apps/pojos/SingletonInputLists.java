/*
 * Holds the process-wide shared state of a run in one instance that getInstance returns. That
 * state is regex strings, configuration strings, replaced lines, CSV replaced lines, regex file
 * objects, per-file reports, block-list and safe-list file sets, base paths and two flags. Getters
 * return the live collections, so callers add to and read the same contents directly. reset
 * empties the collections and replaces applicationRegexFile, and it leaves both boolean flags as
 * they were. Nothing here is synchronized.
 */
package org.torrovo.mgmt.apps.pojos;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.torrovo.mgmt.apps.interfaces.Report;

/**
 * In order to be able to call singleton from static context, use following command:
 * SingletonInputLists.getInstance()
 * or null check and then create, or assign:
 * SingletonInputLists singletonLists;
 * if (singletonLists == null){
 * singletonLists = SingletonInputLists.getInstance(); - initialize the list
 * }
 */
public class SingletonInputLists {

    /**
     * Created during class initialization, so getInstance never returns null, and the private
     * constructor prevents any other instance.
     */
    private final static SingletonInputLists instance = new SingletonInputLists();

    private SingletonInputLists() {
    }

    private List<String> regexList = new ArrayList<>();
    private Set<String> confStringSet = new HashSet<String>();
    private boolean searchWholeWord = false;
    private List<String> replacedLines = new ArrayList<>();
    private List<String> csvReplacedLines = new ArrayList<>();
    /**
     * Package-private, so same-package code can reach it without the getter. Both the setter and
     * reset replace the object, so a caller holding an earlier reference keeps the old one.
     */
    AppsRegexFile applicationRegexFile = new AppsRegexFile();
    private List<AppsRegexFile> appsRegexFileList = new ArrayList<AppsRegexFile>();

    private List<Report> obfFiles = new ArrayList<>();
    /**
     * TraceFile inherits equals and hashCode from java.io.File, so two entries with the same
     * abstract pathname count as one element.
     */
    private Set<TraceFile> blockListFiles = new HashSet<>();
    private Set<TraceFile> safeListFiles = new HashSet<>();
    private boolean filesNameObfuscation;

    public static SingletonInputLists getInstance() {
        return instance;
    }

    public List<String> getRegexList() {
        return regexList;
    }

    public Set<String> getConfStringSet() {
        return confStringSet;
    }

    public boolean isSearchWholeWord() {
        return searchWholeWord;
    }

    public void setSearchWholeWord(boolean wholeWord) {
        this.searchWholeWord = wholeWord;
    }

    public List<String> getReplacedLines() {
        return replacedLines;
    }

    public AppsRegexFile getApplicationRegexFile() {
        return applicationRegexFile;
    }

    public List<Report> getObfFiles() {
        return obfFiles;
    }

    public void setApplicationRegexFile(AppsRegexFile applicationRegexFile) {
        this.applicationRegexFile = applicationRegexFile;
    }

    /**
     * Public, so besides the getter, code can change or reassign the list directly.
     */
    public List<String> basePaths = new ArrayList<>();

    public List<String> getBasePaths() {
        return basePaths;
    }

    public Set<TraceFile> getBlockListFiles() {
        return blockListFiles;
    }

    public Set<TraceFile> getSafeListFiles() {
        return safeListFiles;
    }

    public List<String> getCsvReplacedLines() {
        return csvReplacedLines;
    }

    public List<AppsRegexFile> getAppsRegexFileList() {
        return appsRegexFileList;
    }

    public boolean isFilesNameObfuscation() {
        return filesNameObfuscation;
    }

    public void setFilesNameObfuscation(boolean filesNameObfuscation) {
        this.filesNameObfuscation = filesNameObfuscation;
    }

    /**
     * Collections are cleared in place, so references that callers already hold stay valid and see
     * empty contents.
     */
    public void reset() {
        regexList.clear();
        confStringSet.clear();
        replacedLines.clear();
        csvReplacedLines.clear();
        applicationRegexFile = new AppsRegexFile();
        obfFiles.clear();
        blockListFiles.clear();
        safeListFiles.clear();
        basePaths.clear();
        appsRegexFileList.clear();
    }

}
