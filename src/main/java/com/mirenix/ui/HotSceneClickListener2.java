package com.mirenix.ui;

import android.view.View;

/**
 * On any click, calls showHeadSelect on the activity.
 */
class HotSceneClickListener2 implements View.OnClickListener {
	final HotSceneMoreActivity activity;
	HotSceneClickListener2(HotSceneMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showHeadSelect();
	}

}
