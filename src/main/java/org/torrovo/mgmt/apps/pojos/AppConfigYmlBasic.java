package org.torrovo.mgmt.apps.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class AppConfigYmlBasic {

    @JsonProperty
    private List<FileForYaml> file_list;

    @JsonProperty
    private String staticInfoFile;

    @JsonProperty
    private String application_config_file;

    @JsonProperty
    private List<CSVFile> csv_files;

    @JsonProperty
    private boolean files_names_obfuscation;

    public AppConfigYmlBasic() {
        init();
    }

    public AppConfigYmlBasic(List<FileForYaml> file_list) {
        init();
        this.file_list = file_list;
    }

    /**
     * Private, so a subclass's own init cannot replace it; the flag keeps its default of false.
     */
    private void init() {
        this.file_list = new ArrayList<>();
        this.csv_files = new ArrayList<>();
        this.staticInfoFile = null;
        this.application_config_file = null;
    }

    public List<FileForYaml> getFile_list() {
        return file_list;
    }

    /**
     * Stores the caller's list itself, so later addAllFileList calls modify that same list.
     */
    public void setFile_list(List<FileForYaml> file_list) {
        this.file_list = file_list;
    }

    public void addAllFileList(List<FileForYaml> file_list) {
        this.file_list.addAll(file_list);
    }

    public String getStaticInfoFile() {
        return staticInfoFile;
    }

    public String getApplicationConfigFile() {
        return application_config_file;
    }

    public List<CSVFile> getCsv_file_list() {
        return csv_files;
    }

    public void setCsv_file_list(List<CSVFile> csv_file) {
        this.csv_files = csv_file;
    }

    public void addAllCsvFileList(List<CSVFile> csv_file) {
        this.csv_files.addAll(csv_file);
    }

    /**
     * Null or empty input is ignored here and in setStaticInfoFile. When several configs are
     * merged, a later non-empty path therefore wins, and an absent path never clears an earlier
     * one.
     */
    public void setApplicationConfigFile(String application_config_file) {
        if (application_config_file != null && !application_config_file.isEmpty())
            this.application_config_file = application_config_file;
    }

    public void setStaticInfoFile(String staticInfoFile) {
        if (staticInfoFile != null && !staticInfoFile.isEmpty())
            this.staticInfoFile = staticInfoFile;
    }

    public boolean isFiles_names_obfuscation() {
        return files_names_obfuscation;
    }

    public void setFiles_names_obfuscation(boolean files_names_obfuscation) {
        this.files_names_obfuscation = files_names_obfuscation;
    }
}
