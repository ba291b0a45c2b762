/*
 * Shows the current user's mobile number with a change button handled by
 * UpdateMobileClickListener. When a screen started for a result with a nonzero request code
 * returns anything but cancel, this one finishes with RESULT_OK, passing the outcome on to its own
 * caller.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.minelor.trump.manager.AccountManager;
import com.umeng.analytics.MobclickAgent;

public class UpdateMobileAcitvity extends ActionBarActivity {
	TextView mobileText;
	private Button changeButton;
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Any result but cancel for a nonzero request code finishes this screen with RESULT_OK.
		// Request code 0 is ignored, and super is not called.
		if (requestCode != 0 && resultCode != Activity.RESULT_CANCELED) {
			setResult(Activity.RESULT_OK);
			finish();
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_mobile);
		
		mobileText = (TextView) findViewById(R.id.mobile);
		changeButton = (Button) findViewById(R.id.change);
		
		// The number is read from AccountManager only on a fresh start.
		if (savedInstanceState == null) {
			mobileText.setText(AccountManager.getInstance().getCurrentUser().getMobile());
		}
		
		changeButton.setOnClickListener(new UpdateMobileClickListener(this));
		
		// Configure action bar
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.update_mobile));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up simply finishes, with no result set.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdateMobileAcitvityScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdateMobileAcitvityScreen");
		MobclickAgent.onResume(this);
	}

}
