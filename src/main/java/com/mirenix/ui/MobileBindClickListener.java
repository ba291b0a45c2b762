/*
 * Click handler on the self-info screen that opens the mobile-number screen. It starts
 * UpdateMobileAcitvity unless AccountManager reports the profile incomplete, and BoundActivity
 * otherwise.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

import com.minelor.trump.manager.AccountManager;

class MobileBindClickListener implements View.OnClickListener{
	
	final UpdateSelfInfoAcitvity activity;
	
	MobileBindClickListener(UpdateSelfInfoAcitvity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = null;
		
		
		if(!AccountManager.getInstance().isProfileIncomplete()){
			i = new Intent(activity.getApplicationContext(), UpdateMobileAcitvity.class);
		}else{
			i = new Intent(activity.getApplicationContext(), BoundActivity.class);
		}
		
		  // Request code 1002 lets the self-info activity tell this result apart from the name
		  // (1000) and password (1004) edits.
		  activity.startActivityForResult(i, 1002);
		
	}

}
