/*
 * Opens LoginActivity from the lead screen with request code 0, so LeadActivity can tell its
 * result apart from the signup flow's code 1.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

class LeadLoginClickListener implements View.OnClickListener {
	LeadLoginClickListener(LeadActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(i, 0);
	}
	final LeadActivity activity;
}
