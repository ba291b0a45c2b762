/*
 * Mutable pair held for HotDialogueMoreActivity; update overwrites both fields in one call, so
 * group and position come from the same choice.
 */
package com.mirenix.ui;

/**
 * A filter choice kept while the pinned bar is hidden: its group (101, 102 or 103) and position;
 * reset sets both back to 0.
 */
class HotDialogueParkedChoice {
	int group;
	int position;
	final HotDialogueMoreActivity activity;
	HotDialogueParkedChoice(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
	public void reset() {
		group = 0;
		position = 0;
	}
	public void update(int group, int position) {
		this.group = group;
		this.position = position;
	}
}
