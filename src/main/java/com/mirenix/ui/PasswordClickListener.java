/*
 * Click handler on the self-info screen that opens UpdatePassWordAcitvity for a result, using
 * request code 1004.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

class PasswordClickListener implements View.OnClickListener{
	
final UpdateSelfInfoAcitvity activity;
	
	PasswordClickListener(UpdateSelfInfoAcitvity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent i = new Intent(activity.getApplicationContext(), UpdatePassWordAcitvity.class);
		activity.startActivityForResult(i, 1004);

	}
	
}
