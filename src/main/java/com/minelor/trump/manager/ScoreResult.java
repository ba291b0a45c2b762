/*
 * Result of one evaluation: score, rank position (0 when not placed) and new-best flag.
 */
package com.minelor.trump.manager;

public class ScoreResult {
	public int score = 0;
	public int rank = 0;
	public boolean isNewBest = false;
}
