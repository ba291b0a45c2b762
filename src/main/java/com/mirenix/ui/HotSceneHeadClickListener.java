/*
 * Bound to HotSceneMoreActivity; it ignores the clicked view, so every view it is set on opens the
 * same selection.
 */
package com.mirenix.ui;

import android.view.View;

/**
 * On any click, calls showHeadSelect on the activity.
 */
class HotSceneHeadClickListener implements View.OnClickListener {
	final HotSceneMoreActivity activity;
	HotSceneHeadClickListener(HotSceneMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showHeadSelect();
	}

}
