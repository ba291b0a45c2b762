/*
 * Splits text into words by first building a normalized copy of the lowercased text. In that copy,
 * every character that is not a letter, a digit or an apostrophe between two letters becomes a
 * space. tokenAt finds the word around one character position and collectWords gathers every word.
 * Both scan that normalized copy, and both turn kept apostrophes into hyphens in the text they
 * return.
 */
package com.minelor.lexicon.model;

import java.util.Set;

/**
 * Tokenizer that keeps apostrophes surrounded by letters as part of a word.
 */
public class Tokenizer {

    private String normalized;
    private String source;

    public Tokenizer(final String source) {
        assert source != null;
        this.source = source;
        normalize(source.toLowerCase());
    }

    /**
     * Writes exactly one character per input character, so positions in normalized match those of
     * the lowercased text; for example "Don't stop!" becomes "don't stop ".
     */
    private void normalize(final String source) {
        normalized = "";
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                normalized += ch;
            } else if (ch == '\'' && i > 0 && i < source.length() - 1
                    && Character.isLetter(source.charAt(i + 1))
                    && Character.isLetter(source.charAt(i - 1))) {
                // An apostrophe immediately surrounded by letters is not a word
                // separator, so it is kept as part of the word.
                normalized += ch;
            } else {
                normalized += " ";
            }
        }
    }

    /**
     * Returns null for an empty text, for a position past the end, or for a position with only
     * spaces at or before it. A position on a space picks the word to its left.
     */
    public Token tokenAt(final int index) {
        if (null == normalized || "".equals(normalized) || index >= normalized.length()) {
            return null;
        }

        int end = normalized.length();

        // 1. find first non-space char going backward
        int start = -1;
        {
            int i = index;
            while (i >= 0) {
                if (!Character.isSpaceChar(normalized.charAt(i))) {
                    start = i;
                    break;
                }
                i--;
            }
        }

        if (start < 0) {
            return null;
        }

        // 2. find a space going forward
        {
            int i = start;
            while (i < normalized.length()) {
                if (Character.isSpaceChar(normalized.charAt(i))) {
                    end = i;
                    break;
                }
                i++;
            }
        }

        // 3. find a space going backward from start
        {
            int i = start;
            while (i >= 0) {
                if (Character.isSpaceChar(normalized.charAt(i))) {
                    i++;
                    break;
                }
                i--;
            }
            start = i;
        }

        // Step 3 leaves -1 when the word starts the text, because it ran off the front without
        // meeting a space; for "ab  cd" and index 3, step 1 stops at 1, step 2 sets end to 2, and
        // this clamp gives the token "ab" over 0 to 2.
        if (start < 0) {
            start = 0;
        }

        String token = normalized.substring(start, end);
        String original = source.substring(start, end);
        return new Token(original, token.replace('\'', '-'), start, end);
    }

    /**
     * Adds each run of letters, digits and kept apostrophes to words. A word that runs to the end
     * of the text is caught on the last character, so "don't go" adds "don-t" and "go".
     */
    public void collectWords(final Set<String> words) {
        int wordStart = -1, wordEnd = -1;

        for (int index = 0; index < normalized.length(); index++) {
            final char ch = normalized.charAt(index);
            if (Character.isLetterOrDigit(ch)) {
                if (wordStart < 0) {
                    wordStart = index;
                }
            } else if (Character.isSpaceChar(ch)) {
                if (wordStart >= 0 && wordEnd < 0) {
                    wordEnd = index;
                }
            }

            if (wordStart >= 0) {
                String word = "";
                if (wordEnd > wordStart) {
                    word = normalized.substring(wordStart, wordEnd);
                    wordStart = wordEnd = -1;
                } else if (index + 1 == normalized.length()) {
                    word = normalized.substring(wordStart);
                }

                if (!"".equals(word)) {
                    words.add(word.replace('\'', '-'));
                }
            }
        }
    }
}
