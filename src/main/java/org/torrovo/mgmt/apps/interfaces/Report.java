/*
 * Summary of one processed file. The counters default to 0, so an implementation overrides only
 * the ones it tracks and formats them in reportResult.
 */
package org.torrovo.mgmt.apps.interfaces;

public interface Report {

    String getFileName();

    String reportResult();

    default int getTotalObfuscatedLines(){
        return 0;
    }
    default int getTotalObfuscatedValues(){
        return 0;
    }
    default long getFileDuration(){
        return 0;
    }

    default int getTotalObfuscatedColumns() {
        return 0;
    }

    default int getTotalDeletedLines() {return 0;}

    default int getTotalLinesWithSkippedChars() {return 0;}
}
