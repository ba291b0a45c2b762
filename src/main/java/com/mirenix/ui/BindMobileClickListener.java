/*
 * Opens FillInMobileActivity on click with the BindMobile ordinal as the "ReqCode" extra, started
 * for a result with request code 0, so the bound activity receives its result.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirenix.utils.MobileAction;

class BindMobileClickListener implements View.OnClickListener {
	final BoundActivity activity;
	BindMobileClickListener(BoundActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity.getApplicationContext(), FillInMobileActivity.class);
		Bundle b = new Bundle();
		b.putInt("ReqCode", MobileAction.BindMobile.ordinal());
		i.putExtras(b);
		activity.startActivityForResult(i, 0);
	}
}
