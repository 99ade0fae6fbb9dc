package org.torrovo.mgmt.apps.pojos;

/**
 * The part of a URI match that gets replaced, with its positions inside the match.
 */
public class URIPatternHelper {

    private String extraxtedString;
    private int startPosition;
    private int endPosition;

    public String getExtraxtedString() {
        return extraxtedString;
    }

    public void setExtraxtedString(String extraxtedString) {
        this.extraxtedString = extraxtedString;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }
}
