/*
 * Pairs a lexicon Token with an integer offset, as returned by WordLookupCallback.findWordAt.
 */
package com.mirenix.ui;

import com.minelor.lexicon.model.Token;

public class WordHit {
	public int offset;
	public Token word;
	
	public WordHit(Token word, int offset) {
		this.word = word;
		this.offset = offset;
	}
}
