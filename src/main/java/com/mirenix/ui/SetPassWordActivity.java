/*
 * Lets the user set a password after a mobile verification step. The starting intent supplies the
 * request code, mobile number and verification code, and SetPasswordClickListener, given this
 * activity, handles the OK button. Results arrive as EventBus events on the main thread. A
 * LoginResponse or ProfileResponse is acted on only when its tag equals requestId, which the
 * handlers reset to 0 and which survives recreation through onSaveInstanceState. On success the
 * screen finishes with RESULT_OK; on failure it shows a toast or the kickout dialog and stays
 * open.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;

import com.mirenix.utils.KickoutDialogHelper;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.protocol.LoginResponse;
import com.minelor.trump.protocol.ProfileResponse;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class SetPassWordActivity extends ActionBarActivity {
	/**
	 * Values received at start, from the intent or the saved state; onSaveInstanceState writes
	 * them back so they outlive recreation.
	 */
	int reqCode = -1;
	String mobile;
	String verifyCode;
	MyEditText passwordEdit;
	MyEditText confirmPasswordEdit;
	private Button okButton;
 
	LoadingDialogFragment loadingDialog;
	/**
	 * Tag of the pending request: a response with a different tag is ignored, and 0 is stored once
	 * a matching response has been handled.
	 */
	int requestId = 0;
	
	private void finishWithOk() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Maps a failed login response to feedback. A bad verification code, a network error and a
	 * kicked-out user each get their own message or dialog; any other code falls back to the
	 * internal-error toast.
	 */
	private void showResultError(LoginResponse response) {
		if (response.getCode() == ErrorCode.INVALID_VERIFY_CODE.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.wrong_vcode));
		} else if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
		} else if (response.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
			KickoutDialogHelper.showKickoutDialog(this);
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so both onEventMainThread handlers
		// receive responses for the whole life of this instance and none after it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_set_password);
		okButton = (Button)this.findViewById(R.id.ok);
		passwordEdit = (MyEditText)this.findViewById(R.id.pw);
		confirmPasswordEdit = (MyEditText)this.findViewById(R.id.pw_again);
 
		okButton.setOnClickListener(new SetPasswordClickListener(this));

		
		// After recreation the values come from the saved state, using the same keys that
		// onSaveInstanceState writes; a pending request keeps its tag and its re-created dialog.
		if (savedInstanceState != null) {
			 
			reqCode =  savedInstanceState.getInt("ReqCode");
			mobile = savedInstanceState.getString("mobile");
			verifyCode = savedInstanceState.getString("vcode");
			requestId = savedInstanceState.getInt("requestId");
			loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("ResetPasswordByMobile");
		} else {
			// A fresh start requires the starting intent to carry the extras "ReqCode", "mobile"
			// and "vcode".
			Bundle extras = getIntent().getExtras();
		 
			reqCode =  extras.getInt("ReqCode");
			mobile = extras.getString("mobile");
			verifyCode = extras.getString("vcode");
		}
		
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.set_pw));
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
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
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ReqCode", reqCode);
		outState.putString("mobile",mobile);
		outState.putString("vcode", verifyCode);
		outState.putInt("requestId", requestId);
	}
	public void onEventMainThread(LoginResponse response) {
		// Clearing the tag before anything else means a repeated response with the same nonzero
		// tag is not handled twice.
		if (requestId == response.getTag()) {
			requestId = 0;
			
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			
			if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {

				showResultError(response);
				return;
			}
			
			finishWithOk();
		}
	}
	
	/**
	 * Same flow as the LoginResponse handler but without the verification-code case, so an invalid
	 * code here gets the internal-error toast.
	 */
	public void onEventMainThread(ProfileResponse response) {
		if (requestId == response.getTag()) {
			requestId = 0;
			
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			
			if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
				if (response.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {
					ToastHelper.getInstance().showShort(getResources().getString(R.string.network_error));
				} else if (response.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
					KickoutDialogHelper.showKickoutDialog(this);
				} else {
					ToastHelper.getInstance().showShort(getResources().getString(R.string.internal_error));
				}
				
				return;
			}
			
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Page end and analytics pause pair with the start and resume calls in onResume under the
		// same page name.
		MobclickAgent.onPageEnd("SetPassWordActivityScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetPassWordActivityScreen");
		MobclickAgent.onResume(this);
	}
}
