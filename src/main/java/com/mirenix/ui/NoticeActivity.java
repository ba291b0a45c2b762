/*
 * Settings screen with a single push-messages switch. onCreate paints the switch from the stored
 * "PushOn" flag and hands its clicks to PushToggleClickListener, which does the toggling. The
 * action bar's up arrow closes the screen, and pause and resume open and close a named page
 * session in MobclickAgent.
 */
package com.mirenix.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.mirenix.utils.PreferencesHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Notice settings: one switch that turns push messages on or off (PushToggleClickListener).
 */
public class NoticeActivity extends ActionBarActivity {
	View pushSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		pushSwitch = findViewById(R.id.push_switch);
		// Shows the stored flag the same way PushToggleClickListener reads it, a missing flag as off.
		if (PreferencesHelper.getInstance().getBoolean("PushOn", Boolean.valueOf(false))) {
			pushSwitch.setBackgroundResource(R.drawable.checkbox_on);
		} else {
			pushSwitch.setBackgroundResource(R.drawable.checkbox_off);
		}
		pushSwitch.setOnClickListener(new PushToggleClickListener(this));

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.setup_push));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives as android.R.id.home. Finishing returns to
		// whichever screen started this one.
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
		// The page name must match the one passed to onPageStart in onResume so that the two calls
		// pair up as one visit.
		MobclickAgent.onPageEnd("NoticeActivityScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NoticeActivityScreen");
		MobclickAgent.onResume(this);
	}
}
