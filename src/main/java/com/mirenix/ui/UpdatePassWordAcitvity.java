/*
 * Lets the signed-in user change the password by giving the old one and a new one. savePassword
 * checks the input, asks AccountManager for the change and keeps the returned tag.
 * onEventMainThread takes ProfileResponse events from the EventBus and acts only on the one
 * carrying that tag: it dismisses the loading dialog, then either shows an error or finishes. The
 * tag is saved across re-creation in onSaveInstanceState and read back in onCreate, which also
 * finds the re-created dialog by its fragment tag. The activity is registered in onCreate and
 * unregistered in onDestroy, so responses are received for as long as it exists.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mirenix.utils.KickoutDialogHelper;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.protocol.ProfileResponse;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Changes the password with the old one; a forgotten one is set again by SMS
 * (FindPasswordClickListener2). Finishes with RESULT_OK either way.
 */
public class UpdatePassWordAcitvity extends ActionBarActivity {
	Context activityContext;
	private MyEditText oldPasswordEdit;
	private MyEditText passwordEdit;
	private TextView findPasswordText;

	/**
	 * Null while no request is awaited; it is shown under the fragment tag "UpdatePassWord", and
	 * onCreate finds it again by that tag.
	 */
	private LoadingDialogFragment loadingDialog;
	/**
	 * Tag of the outstanding update. 0 means none is pending.
	 */
	private int pendingRequestId = 0;

	private void savePassword() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// Only an exactly empty old password is rejected here; the server judges whether it is
		// correct.
		if ("".equals(oldPassword)) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.err_pw_null));
			return;
		}
		// The same rule as for a password set by SMS: at least 6 chars.
		if (password.length() < 6) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.err_pw));
			return;
		}

		// A negative id means no request went out, so no dialog is shown and nothing is marked
		// pending.
		int requestId = AccountManager.getInstance().requestPasswordChange(oldPassword, password);
		if (requestId < 0) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
			return;
		}

		// Pressing complete again reuses the dialog that is already up, but the line below then
		// keeps only the newer tag, and the earlier response is ignored.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogFragment.newInstance();
			loadingDialog.show(getSupportFragmentManager(), "UpdatePassWord");
		}
		pendingRequestId = requestId;
	}

	private void showUpdateError(ProfileResponse response) {
		// INVALID_PARAMETERS is shown as a wrong old password; the screen stays open so the user
		// can retry.
		if (response.getCode() == ErrorCode.INVALID_PARAMETERS.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.err_old_pw));
		} else if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
		} else if (response.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
			KickoutDialogHelper.showKickoutDialog(this);
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
		}
	}

	/**
	 * Request code 0 is the password set again by SMS; any result but cancel ends this screen too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode != RESULT_CANCELED) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here rather than in onResume lets a response that arrives while the screen
		// is paused still be handled.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_update_password);
		activityContext = this;

		oldPasswordEdit = (MyEditText) findViewById(R.id.old_pw);
		passwordEdit = (MyEditText) findViewById(R.id.pw);
		findPasswordText = (TextView) findViewById(R.id.find_pw);
		findPasswordText.setOnClickListener(new FindPasswordClickListener2(this));
		// A pending update keeps its tag and its re-created dialog.
		if (savedInstanceState != null) {
			// getInt gives 0 for a missing key, which means nothing is pending.
			pendingRequestId = savedInstanceState.getInt("pendingRequestId");
			loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("UpdatePassWord");
		}

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.update_pw));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.complete, menu);
		// The first item of R.menu.complete is always shown; onOptionsItemSelected reacts to it
		// through R.id.complete.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(ProfileResponse response) {
		// ProfileResponses with any other tag belong to other requests and are ignored.
		if (response.getTag() == pendingRequestId) {
			// Cleared first, so a second response with the same tag is ignored.
			pendingRequestId = 0;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
				showUpdateError(response);
				return;
			}

			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// No result is set, so the caller gets the default RESULT_CANCELED.
			finish();
			return true;
		case R.id.complete:
			savePassword();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a response arriving after re-creation would not match and the dialog would
		// stay up.
		outState.putInt("pendingRequestId", pendingRequestId);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdatePassWordAcitvityScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdatePassWordAcitvityScreen");
		MobclickAgent.onResume(this);
	}
}
