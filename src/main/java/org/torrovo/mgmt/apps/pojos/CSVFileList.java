package org.torrovo.mgmt.apps.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CSVFileList {

    @JsonProperty
    private List<String> applied_file = new ArrayList<>();

    @JsonProperty
    private boolean has_header;

    @JsonProperty
    private String delimiter;

    @JsonProperty
    private List<String> columns_to_obfuscate = new ArrayList<>();

    public CSVFileList() {
    }

    /**
     * Returns the applied_file property despite the accessor's name, and the matching setter
     * writes that same field.
     */
    public List<String> getApplied_file_type() {
        return applied_file;
    }

    public void setApplied_file_type(List<String> applied_file_type) {
        this.applied_file = applied_file_type;
    }

    public boolean hasHeader() {
        return has_header;
    }

    public void setHasHeader(boolean hasHeader) {
        this.has_header = hasHeader;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public List<String> getColumnsToObfuscate() {
        return columns_to_obfuscate;
    }

    public void setColumnsToObfuscate(List<String> columnsToObfuscate) {
        this.columns_to_obfuscate = columnsToObfuscate;
    }
}
