/*
 * Wraps one AppliedFileType under the file key, starting with an empty one so getFile is non-null
 * until it is set.
 */
package org.torrovo.mgmt.apps.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileForYaml {

    @JsonProperty
    private AppliedFileType file = new AppliedFileType();

    public FileForYaml() {
    }

    public AppliedFileType getFile() {
        return file;
    }

    public void setFile(AppliedFileType file) {
        this.file = file;
    }
}
