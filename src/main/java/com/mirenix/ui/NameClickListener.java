/*
 * Click handler on the self-info screen that opens UpdataNameActivity for a result, using request
 * code 1000.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

class NameClickListener implements View.OnClickListener{

	final UpdateSelfInfoAcitvity activity;
	
	NameClickListener(UpdateSelfInfoAcitvity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent i = new Intent(activity.getApplicationContext(), UpdataNameActivity.class);
		activity.startActivityForResult(i, 1000);
		
	}

}
