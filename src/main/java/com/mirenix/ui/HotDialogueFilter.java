/*
 * Plain holder with no methods; the activity reads and writes the three fields directly.
 */
package com.mirenix.ui;

/**
 * The level, type and sort chosen in the activity's filter bar.
 */
class HotDialogueFilter {
	int level;
	int type;
	int sort;
	final HotDialogueMoreActivity activity;
	HotDialogueFilter(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
}
