package com.mirenix.ui;

/**
 * Page, count and total counters for the activity.
 */
class HotDialogueFilter {
	int page;
	int count;
	int total;
	final HotDialogueMoreActivity activity;
	HotDialogueFilter(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
}
