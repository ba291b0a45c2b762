/*
 * Opens FillInMobileActivity in signup mode from the lead screen.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirenix.utils.MobileAction;

class LeadSignupClickListener implements View.OnClickListener {
	LeadSignupClickListener(LeadActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, FillInMobileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ReqCode", MobileAction.SignupByMobile.ordinal());
		i.putExtras(bundle);
		// The request code is the literal 1 rather than the ordinal carried in ReqCode, and it
		// differs from the login button's code 0.
		activity.startActivityForResult(i, 1);
	}
	final LeadActivity activity;
}
