/*
 * Immutable value for one word found in a text: its original spelling, its normalized form, and
 * the character range it covers.
 */
package com.minelor.lexicon.model;

/**
 * Token in a sentence or paragraph.
 */
public class Token {

    private String original;
    private String normalizedText;
    /**
     * start is inclusive and end is exclusive, matching how substring uses them.
     */
    private int start;
    private int end;

    public Token(String original, String normalizedText, int start, int end) {
        this.original = original;
        this.normalizedText = normalizedText;
        this.start = start;
        this.end = end;
    }

    public String getNormalizedText() {
        return normalizedText;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getOriginal() {
        return original;
    }
}
