/*
 * Checks the mobile number and password typed on the login screen, then asks AccountManager to
 * sign in. An empty field or an invalid number stops the flow with a toast. The sign-in result
 * then decides between finishing, an error toast and a loading dialog.
 */
package com.mirenix.ui;

import android.view.View;

import com.mirenix.utils.PhoneNumberValidator;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.User;

/** 
 * 手机账号登录按钮的OnClick
 */
class LoginClickListener implements View.OnClickListener {
	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String mobileNumber = activity.mobileEdit.getText().toString();
		if (mobileNumber == null || "".equals(mobileNumber)) {
			ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.err_phone_number_null));
			return;
		}
		String password = activity.pwEdit.getText().toString();
		if (password == null || "".equals(password)) {
			ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.err_pw_null));
			return;
		}
		// A number typed without a plus gets the +86 country code before it is validated.
		if (mobileNumber.indexOf("+") == -1)
			mobileNumber = "+86" + mobileNumber;
		if(! PhoneNumberValidator.isValidPhoneNumber(mobileNumber)){
			ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.err_phone_number));
			return;
		}
		User user = new User();
		user.setMobile(mobileNumber);

		int result = AccountManager.getInstance().requestSignin(user,
				password);
		// A result of 0 finishes the activity and a negative result shows an error toast. A
		// positive result shows the loading dialog, but only if the activity does not already hold
		// one, so repeated taps show at most one.
		if (result == 0) {
			activity.finishWithSuccess();
		} else if (result < 0) {
			ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.internal_error));
		} else if (activity.loadingDialog == null) {
			activity.loadingDialog = LoadingDialogFragment.newInstance();
			activity.loadingDialog.show(activity.getSupportFragmentManager(), 
					"LoginActivity");
		}
	}

	final LoginActivity activity;
}
