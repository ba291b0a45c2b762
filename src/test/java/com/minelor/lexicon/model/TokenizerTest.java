/*
 * Checks how Tokenizer maps a character offset to the word at or just before it, and how it
 * collects the distinct normalized words of a line.
 */
package com.minelor.lexicon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** The word look-up job finds the word under a tapped offset of a dialogue line. */
public class TokenizerTest {

    @Test
    public void tokenAtFindsTheTappedWordOrTheOneBeforeIt() {
        // In "Don't go, Tom!" the word "Don't" covers offsets 0 to 5 with the end exclusive, "go"
        // covers 6 to 8, and the whole line has length 14.
        Tokenizer tokenizer = new Tokenizer("Don't go, Tom!");
        Token word = tokenizer.tokenAt(1);
        assertEquals("Don't", word.getOriginal());
        assertEquals("don-t", word.getNormalizedText());
        assertEquals(0, word.getStart());
        assertEquals(5, word.getEnd());

        // Offset 9 is the space after the comma, which lies in no word, so the preceding word "go"
        // is returned.
        Token afterComma = tokenizer.tokenAt(9);
        assertEquals("go", afterComma.getOriginal());
        assertEquals(6, afterComma.getStart());

        // -1 is before the text and 14 equals its length, so both give null, as does any offset in
        // a line that has no word.
        assertNull(tokenizer.tokenAt(-1));
        assertNull(tokenizer.tokenAt(14));
        assertNull(new Tokenizer("  ").tokenAt(1));
    }

    @Test
    public void collectWordsAddsEachWordOnce() {
        Set<String> words = new TreeSet<String>();
        new Tokenizer("I can't, I can't go").collectWords(words);
        // Normalization lowercases words and turns the apostrophe into a hyphen; the TreeSet keeps
        // each word once, in sorted order.
        assertEquals("[can-t, go, i]", words.toString());
    }
}
