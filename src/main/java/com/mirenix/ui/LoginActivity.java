/*
 * Runs the sign-in screen: LoginClickListener shows loadingDialog while a sign-in is pending, the
 * result comes back as a LoginResponse on the EventBus, and onEventMainThread closes the dialog
 * and either finishes with RESULT_OK or shows a toast. FindPasswordClickListener leads to the SMS
 * route, which comes back through onActivityResult. The bus registration lasts from onCreate to
 * onDestroy.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.mirenix.utils.ToastHelper;
import com.minelor.trump.protocol.LoginResponse;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Sign-in with mobile number and password. Finishes with RESULT_OK once signed in, also after a
 * password found again by SMS.
 */
public class LoginActivity extends ActionBarActivity {
	MyEditText mobileEdit;
	MyEditText pwEdit;
	private Button loginButton;
	private TextView findPasswordText;

	/**
	 * Shown by LoginClickListener while a sign-in is pending, so a LoginResponse that arrives
	 * without it belongs to another screen.
	 */
	LoadingDialogFragment loadingDialog;

	/**
	 * Shared by a successful response and a return from the SMS route, so the caller sees
	 * RESULT_OK in both cases.
	 */
	void finishWithSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	private void showLoginError(LoginResponse response) {
		// NOT_EXIST and INVALID_PARAMETERS get the same wrong-login text, NETWORK_ERROR gets its
		// own, and every other code gets the internal-error text.
		if (response.getCode() == ErrorCode.NOT_EXIST.getCode() || response.getCode() == ErrorCode.INVALID_PARAMETERS.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.err_login));
		} else if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
		}
	}

	/**
	 * A password found again by SMS signs the user in, so any result but cancel ends this screen
	 * as a success.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			finishWithSuccess();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistered only in onDestroy, so responses also arrive while the screen is paused.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_login);
		// A sign-in still pending when the screen was re-created keeps its re-created dialog.
		loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoginActivity");

		mobileEdit = (MyEditText) findViewById(R.id.mobile_edit);
		pwEdit = (MyEditText) findViewById(R.id.pw);
		loginButton = (Button) findViewById(R.id.login);
		findPasswordText = (TextView) findViewById(R.id.find_pw);

		loginButton.setOnClickListener(new LoginClickListener(this));
		findPasswordText.setOnClickListener(new FindPasswordClickListener(this));

		ActionBar actionBar = getSupportActionBar();
		// The up arrow goes to onOptionsItemSelected, which finishes without setting a result, so
		// the caller gets RESULT_CANCELED.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.login));
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(LoginResponse response) {
		if (loadingDialog == null) {
			return;
		}
		// Cleared before the code is checked, so a second response for the same attempt is
		// ignored.
		loadingDialog.dismiss();
		loadingDialog = null;

		// Any failure leaves the screen open for another try.
		if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
			showLoginError(response);
			return;
		}

		finishWithSuccess();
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

	@Override
	public void onPause() {
		super.onPause();
		// The page ends before the session pauses, mirroring onResume, where the session resumes
		// before the page starts.
		MobclickAgent.onPageEnd("LoginActivityScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivityScreen");
		MobclickAgent.onResume(this);
	}
}
