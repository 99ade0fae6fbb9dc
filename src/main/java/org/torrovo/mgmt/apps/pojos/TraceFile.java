package org.torrovo.mgmt.apps.pojos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Object which extends java.io.File and adds list of readable data and non-readable data.
 */
public class TraceFile extends File {

    private List<String> lines;
    private List<Integer> indexWithUnreadableData;

    private String relativePath;
    private String obfuscatedName;

    public TraceFile(String fileName) {
        super(fileName);
        lines = new ArrayList<>();
        indexWithUnreadableData = new ArrayList<>();
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * Returns the live list, so adding through it changes this object's state.
     */
    public List<String> getLines() {
        return lines;
    }

    public List<Integer> getIndexWithUnreadableData() {
        return indexWithUnreadableData;
    }

    public String getObfuscatedName() {
        return obfuscatedName;
    }

    public void setObfuscatedName(String obfuscatedName) {
        this.obfuscatedName = obfuscatedName;
    }

    @Override
    public String toString() {
        // Prints every stored line, so the text grows with the file. It omits the path held by the
        // File superclass.
        return "TraceFile{" +
                "lines=" + lines +
                ", indexWithUnreadableData=" + indexWithUnreadableData +
                ", relativePath='" + relativePath + '\'' +
                ", obfuscatedName='" + obfuscatedName + '\'' +
                '}';
    }
}
