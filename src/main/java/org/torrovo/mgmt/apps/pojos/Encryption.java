/*
 * Holds one trace line and the matches found in it. The match list starts empty rather than null,
 * so callers can add to it at once. clearMatches empties that same list in place, which anyone
 * holding it from getMatchedResult also sees.
 */
package org.torrovo.mgmt.apps.pojos;

import java.util.ArrayList;
import java.util.List;

/**
 * A trace line together with the matches to replace in it.
 */
public class Encryption {

    private String line;
    private List<MatchedResult> matchedResult = new ArrayList<>();

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public List<MatchedResult> getMatchedResult() {
        return matchedResult;
    }

    public void setMatchedResult(List<MatchedResult> matchedResult) {
        this.matchedResult = matchedResult;
    }

    public void clearMatches() {
        matchedResult.clear();
    }
}
