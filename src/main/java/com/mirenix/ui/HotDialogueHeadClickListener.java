/*
 * Bound to HotDialogueMoreActivity; it ignores the clicked view, so every view it is set on opens
 * the same head selection.
 */
package com.mirenix.ui;

import android.view.View;

/**
 * Any click opens head selection.
 */
class HotDialogueHeadClickListener implements View.OnClickListener {
	final HotDialogueMoreActivity activity;
	HotDialogueHeadClickListener(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.showHeadSelect();
	}
}
