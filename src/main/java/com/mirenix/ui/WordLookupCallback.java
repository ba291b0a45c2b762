/*
 * Hooks WordLookupListener uses to find, highlight and clear the word under a screen point.
 */
package com.mirenix.ui;

public interface WordLookupCallback {
	
	public WordHit findWordAt(int x, int y);
	
	public void changeWord(WordHit oldHit, WordHit newHit);
	
	public void clearWord(WordHit word);
	
}
