/*
 * Holds one match of a pattern within a line: the line, the pattern, the matched text and its
 * start and end positions. All five are set in the constructor and have no setters. equals and
 * hashCode both use all five fields, so hash-based collections treat two instances as one key only
 * when every field matches.
 */
package org.torrovo.mgmt.apps.pojos;

import java.util.Objects;

/**
 * Data store class for a single pattern match within a line.
 */
public class MatchedResult {

    private String line;
    private String pattern;
    private String result;
    private int startPosition;
    private int endPosition;

    /**
     * Positions are stored exactly as passed; nothing checks that startPosition is not after
     * endPosition or that either falls within line.
     */
    public MatchedResult(String line, String pattern, String result, int startPosition, int endPosition) {
        this.line = line;
        this.pattern = pattern;
        this.result = result;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public String getLine() {
        return line;
    }

    public String getPattern() {
        return pattern;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public String getResult() {
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MatchedResult that = (MatchedResult) o;
        // Objects.equals makes two null string fields compare equal, so instances built with null
        // values can still be equal.
        return startPosition == that.startPosition &&
                endPosition == that.endPosition &&
                Objects.equals(line, that.line) &&
                Objects.equals(pattern, that.pattern) &&
                Objects.equals(result, that.result);
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, pattern, result, startPosition, endPosition);
    }

    @Override
    public String toString() {
        return "MatchedResult{" +
                "line='" + line + '\'' +
                ", pattern='" + pattern + '\'' +
                ", result='" + result + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                '}';
    }
}
