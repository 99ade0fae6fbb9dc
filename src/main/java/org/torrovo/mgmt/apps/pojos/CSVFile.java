/*
 * Wraps one CSVFileList under the file key; it starts non-null, so getFile returns an empty entry
 * until one is set.
 */
package org.torrovo.mgmt.apps.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CSVFile {


    @JsonProperty
    private CSVFileList file = new CSVFileList();

    public CSVFile() {
    }


    public CSVFileList getFile() {
        return file;
    }

    public void setFile(CSVFileList file) {
        this.file = file;
    }
}
