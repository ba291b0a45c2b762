/*
 * Settings screen: each row gets its own click listener that receives this activity, the version
 * row also shows the installed version name, and a feedback agent is synced on creation. Signing
 * out goes through showQuitDialog, whose ConfirmDialogFragment calls back onPositive or
 * onNegative. Both callbacks read AccountManager's incomplete-profile flag again to pick the
 * action. Logging out clears the account and restarts the task at LeadActivity.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.trump.manager.AccountManager;
import com.umeng.fb.FeedbackAgent;

public class SetupActivity extends ActionBarActivity implements DialogCallback {
	private RelativeLayout pushLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout versionLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout copyrightLayout;
	private Button signOutButton;
	
	private TextView versionText;
	FeedbackAgent feedbackAgent;
	/**
	 * Dialog of a pending update check; looked up by the tag "CheckUpdate" in onCreate and dropped
	 * in onDestroy.
	 */
	LoadingDialogFragment loadingDialog;
	
	
	/**
	 * Logout runs before LeadActivity starts. LeadActivity starts a new task that clears the old
	 * one, so it is the only screen left.
	 */
	private void logoutAndOpenLead() {
		AccountManager.getInstance().logout();
		
		Intent intent = IntentCompat.makeRestartActivityTask(new ComponentName(this, LeadActivity.class));
		startActivity(intent);
		
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Builds the quit confirmation in one of two forms. With an incomplete profile the dialog
	 * offers to complete it, and the quit_ok label is passed in the cancel slot. Otherwise it is a
	 * plain quit with quit_ok as the confirming label and quit_cancel as the other.
	 */
	protected void showQuitDialog() {
		String title = getResources().getString(R.string.quit_title);
		ConfirmDialogFragment dialogFragment;
		if (AccountManager.getInstance().isProfileIncomplete()) {
			String content = getResources().getString(R.string.quit_bound_content);
			String cancel = getResources().getString(R.string.quit_ok);
			String ok = getResources().getString(R.string.feel_ok);
			
			dialogFragment = new ConfirmDialogFragment(this, title, content, cancel, ok, true);
		} else {
			String content = getResources().getString(R.string.quit_content);
			String cancel = getResources().getString(R.string.quit_cancel);
			String ok = getResources().getString(R.string.quit_ok);
			
			dialogFragment =new ConfirmDialogFragment(this, title, content, cancel, ok, true);
		}
		
		dialogFragment.show(this.getSupportFragmentManager(), "SetupDialogFragment");
	}

	@Override
	public void onPositive() {
		if (AccountManager.getInstance().isProfileIncomplete()) {
			Intent intent = new Intent(this, BoundActivity.class);
			startActivity(intent);
		} else {
			logoutAndOpenLead();
		}
	}

	@Override
	public void onNegative() {
		if (AccountManager.getInstance().isProfileIncomplete()) {
			logoutAndOpenLead();
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		
		pushLayout = (RelativeLayout)this.findViewById(R.id.push_layout);
		feedbackLayout = (RelativeLayout)this.findViewById(R.id.feedback_layout);
		versionLayout = (RelativeLayout)this.findViewById(R.id.version_layout);
		aboutLayout = (RelativeLayout)this.findViewById(R.id.about_layout);
		copyrightLayout = (RelativeLayout)this.findViewById(R.id.copyright_layout);
		signOutButton = (Button)this.findViewById(R.id.signout);
		versionText = (TextView)this.findViewById(R.id.version);
		// If the package lookup fails, the stack trace is printed and the version text keeps
		// whatever the layout gave it.
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			versionText.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		pushLayout.setOnClickListener(new NoticeClickListener(this));
		feedbackLayout.setOnClickListener(new FeedbackClickListener(this));
		versionLayout.setOnClickListener(new CheckUpdateClickListener(this));
		aboutLayout.setOnClickListener(new AboutClickListener(this));
		copyrightLayout.setOnClickListener(new CopyrightClickListener(this));
		signOutButton.setOnClickListener(new SignOutClickListener(this));
		// An update check still pending when the screen was re-created is asked again: its answer
		// goes to the screen that asked, so the re-created dialog waits for this screen's own.
		loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("CheckUpdate");
		if (loadingDialog != null) {
			new CheckUpdateClickListener(this).onClick(versionLayout);
		}
		 
		// A new agent is created and synced on every creation of the screen, recreation included.
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
			
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.setup));
	}
	
	
	
	@Override
	public void onDestroy() {
		// Its dialog goes with it, so a late update answer finds none to close.
		loadingDialog = null;
		super.onDestroy();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		 
		default:
			return super.onOptionsItemSelected(item);
		}
	}
 
}
