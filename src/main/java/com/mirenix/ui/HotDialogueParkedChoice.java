package com.mirenix.ui;

/**
 * Page and count; reset sets both back to 0.
 */
class HotDialogueParkedChoice {
	int page;
	int count;
	final HotDialogueMoreActivity activity;
	HotDialogueParkedChoice(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
	public void reset() {
		page = 0;
		count = 0;
	}
	public void update(int p, int c) {
		page = p;
		count = c;
	}
}
