/*
 * Configuration variant with a single AppliedFileType for the blocklist and the safelist instead
 * of lists; AppConfigYmlBlockSafeList.initFrom converts one or many of these into list form. Both
 * fields stay null unless a constructor or setter supplies them.
 */
package org.torrovo.mgmt.apps.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AppConfigYmlBlockSafeSingleItem extends AppConfigYmlBasic {

    @JsonProperty
    private AppliedFileType blocklist;

    @JsonProperty
    private AppliedFileType safelist;


    public AppConfigYmlBlockSafeSingleItem() {
        super();
    }

    public AppConfigYmlBlockSafeSingleItem(List<FileForYaml> file_list, final AppliedFileType blocklist, final AppliedFileType safelist) {
        super(file_list);
        this.blocklist = blocklist;
        this.safelist = safelist;
    }

    public AppliedFileType getBlocklist() {
        return blocklist;
    }

    public void setBlocklist(AppliedFileType blocklist) {
        this.blocklist = blocklist;
    }

    public AppliedFileType getSafelist() {
        return safelist;
    }

    public void setSafelist(AppliedFileType safelist) {
        this.safelist = safelist;
    }
}
