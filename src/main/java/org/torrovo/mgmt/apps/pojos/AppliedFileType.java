/*
 * Jackson-mapped entry that pairs a list of file types with four lists of regular expressions
 * named regex, excl_regex, del_regex and ref_regex. The field initializers give the no-argument
 * constructor empty, non-null lists.
 */
package org.torrovo.mgmt.apps.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class AppliedFileType {
    @JsonProperty
    private List<String> applied_file_type = new ArrayList<>();

    @JsonProperty
    private List<String> regex = new ArrayList<>();

    @JsonProperty
    private List<String> excl_regex = new ArrayList<>();

    @JsonProperty
    private List<String> del_regex = new ArrayList<>();

    @JsonProperty
    private List<String> ref_regex = new ArrayList<>();

    /**
     * Stores the given references as they are, null included, replacing the empty defaults; the
     * setters behave the same way.
     */
    public AppliedFileType(List<String> fileTypes, List<String> regex, List<String> excl_regex, List<String> del_regex, List<String> ref_regex) {
        this.applied_file_type = fileTypes;
        this.regex = regex;
        this.excl_regex = excl_regex;
        this.del_regex = del_regex;
        this.ref_regex = ref_regex;
    }

    public AppliedFileType() {
    }

    public List<String> getRegex() {
        return regex;
    }

    public void setRegex(List<String> regex) {
        this.regex = regex;
    }

    public List<String> getExcl_regex() {
        return excl_regex;
    }

    public void setExcl_regex(List<String> excl_regex) {
        this.excl_regex = excl_regex;
    }

    public List<String> getApplied_file_type() {
        return applied_file_type;
    }

    public void setApplied_file_type(List<String> applied_file_type) {
        this.applied_file_type = applied_file_type;
    }

    public List<String> getDel_regex() {
        return del_regex;
    }

    public void setDel_regex(List<String> del_regex) {
        this.del_regex = del_regex;
    }

    public List<String> getRef_regex() {
        return ref_regex;
    }

    public void setRef_regex(List<String> ref_regex) {
        this.ref_regex = ref_regex;
    }
}
