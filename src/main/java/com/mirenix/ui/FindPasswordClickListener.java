/*
 * Opens FillInMobileActivity from the login screen in password-recovery mode and waits for its
 * result.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirenix.utils.MobileAction;

class FindPasswordClickListener implements View.OnClickListener {
	FindPasswordClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity.getApplicationContext(), FillInMobileActivity.class);
		Bundle bundle = new Bundle();
		// The FindPasswordByMobile ordinal is both the ReqCode extra and the request code, so the
		// returned result can be matched to this flow.
		bundle.putInt("ReqCode", MobileAction.FindPasswordByMobile.ordinal());
		i.putExtras(bundle);
		activity.startActivityForResult(i, MobileAction.FindPasswordByMobile.ordinal());			
	}

	final LoginActivity activity;
}
