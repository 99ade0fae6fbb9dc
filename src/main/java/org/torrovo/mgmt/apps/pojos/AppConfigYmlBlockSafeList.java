/*
 * Configuration holding lists of AppliedFileType for the blocklist and the safelist, built from
 * one or several AppConfigYmlBlockSafeSingleItem objects. The single-item initFrom copies one item
 * and replaces the base lists. The list version merges many items by appending their entries. Both
 * lists start empty through init.
 */
package org.torrovo.mgmt.apps.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class AppConfigYmlBlockSafeList extends AppConfigYmlBasic {
    @JsonProperty
    private List<AppliedFileType> blocklist;

    @JsonProperty
    private List<AppliedFileType> safelist;

    /**
     * The implicit super() runs the base init first, and then this class's init creates both
     * lists.
     */
    public AppConfigYmlBlockSafeList() {
        init();
    }

    public AppConfigYmlBlockSafeList(List<FileForYaml> file_list,
                                     List<AppliedFileType> blocklist,
                                     List<AppliedFileType> safelist) {
        super(file_list);
        // init must run before the assignments; in the reverse order it would overwrite the given
        // lists with empty ones.
        init();
        this.blocklist = blocklist;
        this.safelist = safelist;
    }

    /**
     * Private, so it stays separate from the base class's init and both of them run.
     */
    private void init() {
        this.safelist = new ArrayList<>();
        this.blocklist = new ArrayList<>();
    }

    public List<AppliedFileType> getBlocklist() {
        return blocklist;
    }

    public void setBlocklist(List<AppliedFileType> blocklist) {
        this.blocklist = blocklist;
    }

    public List<AppliedFileType> getSafeList() {
        return safelist;
    }

    public void setSafeList(List<AppliedFileType> safeList) {
        this.safelist = safeList;
    }

    public void addBlockList(AppliedFileType appliedFileType) {
        if (appliedFileType != null)
            this.blocklist.add(appliedFileType);
    }

    public void addAllBlockList(List<AppliedFileType> blocklist) {
        this.blocklist.addAll(blocklist);
    }

    public void addSafeList(AppliedFileType appliedFileType) {
        if (appliedFileType != null)
            this.safelist.add(appliedFileType);
    }

    public void addAllSafeList(List<AppliedFileType> safelist) {
        this.safelist.addAll(safelist);
    }

    /**
     * Replaces the base lists with the item's own references. It adds the blocklist and safelist
     * directly, so a null entry is added as is, unlike with addBlockList.
     */
    public void initFrom(AppConfigYmlBlockSafeSingleItem appConfigYml) {
        super.setFile_list(appConfigYml.getFile_list());
        super.setCsv_file_list(appConfigYml.getCsv_file_list());
        super.setApplicationConfigFile(appConfigYml.getApplicationConfigFile());
        super.setStaticInfoFile(appConfigYml.getStaticInfoFile());
        super.setFiles_names_obfuscation(appConfigYml.isFiles_names_obfuscation());
        this.blocklist.add(appConfigYml.getBlocklist());
        this.safelist.add(appConfigYml.getSafelist());
    }

    /**
     * Appends each item's lists in order. Later non-empty paths replace earlier ones, the flag
     * ends with the last item's value, and null blocklist or safelist entries are skipped. An
     * empty list leaves everything unchanged.
     */
    public void initFrom(List<AppConfigYmlBlockSafeSingleItem> appConfigYmlList) {

        for (AppConfigYmlBlockSafeSingleItem appConfigYml : appConfigYmlList) {
            super.addAllFileList(appConfigYml.getFile_list());
            super.addAllCsvFileList(appConfigYml.getCsv_file_list());
            super.setApplicationConfigFile(appConfigYml.getApplicationConfigFile());
            super.setStaticInfoFile(appConfigYml.getStaticInfoFile());
            super.setFiles_names_obfuscation(appConfigYml.isFiles_names_obfuscation());
            this.addBlockList(appConfigYml.getBlocklist());
            this.addSafeList(appConfigYml.getSafelist());
        }
    }
}
