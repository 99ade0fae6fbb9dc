/*
 * Holds the settings of one run. All of them are given to a single constructor, and afterwards
 * only getters exist. Most settings are Strings naming files, directories or paths, kept exactly
 * as given, with no parsing, splitting or validation here. equals and hashCode let instances be
 * compared and used as keys. toString renders every field for logging.
 */
package org.torrovo.mgmt.apps.pojos;

import java.util.Objects;

public class UserParameters {

    private String tracesDir;
    private String appName;
    private String staticFiles;
    /**
     * The initializer has no lasting effect, because the constructor always assigns this field.
     */
    private boolean searchWholeWord = false;
    private String userRegexFiles;
    private String refRegexFiles;
    private String excludedRegexFiles;
    private String outputPath;
    private boolean disableDefaultRegex;
    private boolean debugMode;
    private String mapFile;
    private String deletedRegexFiles;
    private String ymlAppConfigFile;
    /**
     * Stored as given, with no range check, so zero or negative values pass through unchanged.
     */
    private int extensionLength;
    private String staticMapFiles;

    /**
     * The parameter order differs from the field order: searchWholeWord comes last, after
     * extensionLength and staticMapFiles. Because most parameters are Strings, passing two of them
     * in swapped positions still compiles and silently stores each value in the wrong field. None
     * of the arguments is checked for null.
     */
    public UserParameters(String tracesDir, String appName, String staticFiles, String userRegexFiles, String refRegexFiles, String excludedRegexFiles,
                          String outputPath, boolean disableDefaultRegex, boolean debugMode, String mapFile, String deletedRegexFiles, String ymlAppConfigFile,
                          int extensionLength, String staticMapFiles, boolean searchWholeWord) {
        this.tracesDir = tracesDir;
        this.appName = appName;
        this.staticFiles = staticFiles;
        this.searchWholeWord = searchWholeWord;
        this.userRegexFiles = userRegexFiles;
        this.refRegexFiles = refRegexFiles;
        this.excludedRegexFiles = excludedRegexFiles;
        this.outputPath = outputPath;
        this.disableDefaultRegex = disableDefaultRegex;
        this.debugMode = debugMode;
        this.mapFile = mapFile;
        this.deletedRegexFiles = deletedRegexFiles;
        this.ymlAppConfigFile = ymlAppConfigFile;
        this.extensionLength = extensionLength;
        this.staticMapFiles = staticMapFiles;
    }

    public String getTracesDir() {
        return tracesDir;
    }

    public String getAppName() {
        return appName;
    }

    public String getStaticFiles() {
        return staticFiles;
    }

    public boolean isSearchWholeWord() {
        return searchWholeWord;
    }

    public String getUserRegexFiles() {
        return userRegexFiles;
    }

    public String getRefRegexFiles() {
        return refRegexFiles;
    }

    public String getExcludedRegexFiles() {
        return excludedRegexFiles;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public boolean isDisableDefaultRegex() {
        return disableDefaultRegex;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getMapFile() {
        return mapFile;
    }

    public String getDeletedRegexFiles() {
        return deletedRegexFiles;
    }

    public String getYmlAppConfigFile() {
        return ymlAppConfigFile;
    }

    public int getExtensionLength() {
        return extensionLength;
    }

    public String getStaticMapFiles() {
        return staticMapFiles;
    }

    /**
     * Null string fields compare equal to null. staticMapFiles is not compared, so objects
     * differing only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserParameters that = (UserParameters) o;
        // A field added to this class needs updating in equals, hashCode and toString together.
        // Any field hashed must also be compared here, or equal objects could get different
        // hashes.
        return disableDefaultRegex == that.disableDefaultRegex &&
                debugMode == that.debugMode &&
                Objects.equals(tracesDir, that.tracesDir) &&
                Objects.equals(appName, that.appName) &&
                Objects.equals(staticFiles, that.staticFiles) &&
                searchWholeWord == that.searchWholeWord &&
                Objects.equals(userRegexFiles, that.userRegexFiles) &&
                Objects.equals(refRegexFiles, that.refRegexFiles) &&
                Objects.equals(excludedRegexFiles, that.excludedRegexFiles) &&
                Objects.equals(outputPath, that.outputPath) &&
                Objects.equals(mapFile, that.mapFile) &&
                Objects.equals(deletedRegexFiles, that.deletedRegexFiles) &&
                Objects.equals(ymlAppConfigFile, that.ymlAppConfigFile) &&
                extensionLength == that.extensionLength;
    }

    /**
     * Hashes a subset of the fields compared in equals, leaving out searchWholeWord, debugMode and
     * staticMapFiles, so equal objects still get equal hashes. Null fields are allowed here, as in
     * equals.
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes the boolean and int values and accepts nulls, so this method never
        // throws on null fields.
        return Objects.hash(tracesDir, appName, staticFiles, userRegexFiles, refRegexFiles, excludedRegexFiles, outputPath, disableDefaultRegex,
                mapFile, deletedRegexFiles, ymlAppConfigFile, extensionLength);
    }

    @Override
    public String toString() {
        // Labels here do not always match field names: mapFile prints as "map file",
        // ymlAppConfigFile as "applicationConfigFile", and extensionLength as "extension length".
        // Anything that searches logs for these values must use the labels. Null strings print as
        // the text null, because string concatenation never throws on them.
        return "UserParameters{" +
                "tracesDir='" + tracesDir + '\'' +
                ", appName='" + appName + '\'' +
                ", staticFiles='" + staticFiles + '\'' +
                ", searchWholeWord='" + searchWholeWord + '\'' +
                ", userRegexFiles='" + userRegexFiles + '\'' +
                ", refRegexFiles='" + refRegexFiles + '\'' +
                ", excludedRegexFiles='" + excludedRegexFiles + '\'' +
                ", outputPath='" + outputPath + '\'' +
                ", disableDefaultRegex='" + disableDefaultRegex + '\'' +
                ", debugMode='" + debugMode + '\'' +
                ", map file='" + mapFile + '\'' +
                ", deletedRegexFiles='" + deletedRegexFiles + '\'' +
                ", applicationConfigFile=" + ymlAppConfigFile + '\'' +
                ", extension length=" + extensionLength + '\'' +
                ", static map files=" + staticMapFiles + '\'' +
                '}';
    }
}
