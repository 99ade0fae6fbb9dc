/*
 * AppConfigYmlBlockSafeList under another type name, adding no members; the no-argument
 * constructor's implicit super() leaves both lists empty.
 */
package org.torrovo.mgmt.apps.pojos;

import java.util.List;

public class AppsRegexFile extends AppConfigYmlBlockSafeList {

    public AppsRegexFile(List<FileForYaml> file_list, List<AppliedFileType> blocklist, List<AppliedFileType> safelist) {
        super(file_list, blocklist, safelist);
    }

    public AppsRegexFile() {
    }

}
