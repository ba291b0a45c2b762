package com.mirenix.ui;

/**
 * Page, count and total counters for the activity.
 */
class HotDialogueMoreState {
	int page;
	int count;
	int total;
	final HotDialogueMoreActivity activity;
	HotDialogueMoreState(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
}
