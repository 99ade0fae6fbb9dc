package org.torrovo.mgmt.apps.pojos;

/**
 * The part of a URI match that gets replaced, with its positions inside the match.
 */
public class URIPatternHelper {

    private String extractedString;
    /**
     * Both positions count from the start of the URI match, not from the start of the line; add
     * the match's own start to get a line position.
     */
    private int startPosition;
    private int endPosition;

    public String getExtractedString() {
        return extractedString;
    }

    public void setExtractedString(String extractedString) {
        this.extractedString = extractedString;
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
