/*
 * Send-code button handler for the verification screen. It chooses the verification-code type from
 * the activity's reqCode: password reset for FindPasswordByMobile, bind for BindMobile or
 * UpdateMobile, and signup for SignupByMobile. It then asks VerifyCodeLimiter for a request id. A
 * negative id becomes a toast, while a valid id is stored on the activity as pendingRequestId, and
 * a loading dialog is shown.
 */
package com.mirenix.ui;

import android.view.View;

import com.mirenix.utils.MobileAction;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.VerifyCodeLimiter;
import com.minelor.trump.manager.VerifyCodeType;

class VcodeSendClickListener implements View.OnClickListener{

	final VcodeActivity activity;
	
	VcodeSendClickListener(VcodeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// If reqCode matches none of the actions, -1 stays and the user sees the internal-error
		// toast.
		int requestId = -1;
		
		if (activity.reqCode == MobileAction.FindPasswordByMobile.ordinal()) {
			requestId = VerifyCodeLimiter
					.getInstance()
					.requestVerifyCode(activity.mobile,
							VerifyCodeType.VCODE_RESET_PASS);
		} else if (activity.reqCode == MobileAction.BindMobile.ordinal()
				|| activity.reqCode == MobileAction.UpdateMobile.ordinal()) {
			requestId = VerifyCodeLimiter.getInstance().requestVerifyCode(
					activity.mobile, VerifyCodeType.VCODE_BIND_MOBILE);
		} else if (activity.reqCode == MobileAction.SignupByMobile.ordinal()) {
			requestId = VerifyCodeLimiter.getInstance().requestVerifyCode(
					activity.mobile, VerifyCodeType.VCODE_SIGNUP);
		}
		
		if (requestId < 0) {
			
			// -3 shows the limit-violation text and -2 the too-often text, both as long toasts.
			// Any other negative id shows a short internal-error toast.
			if (requestId == -3) {
				ToastHelper
						.getInstance()
						.showLong(
								activity.getResources().getString(
										R.string.violate_limit));
			} else if(requestId == -2){
				ToastHelper.getInstance().showLong(activity.getResources().getString(R.string.operation_too_often));
			} else {
				ToastHelper.getInstance().showShort(
						activity.getResources()
								.getString(R.string.internal_error));
			}
		} else {
			activity.pendingRequestId = requestId;

			// The dialog is created only when none is showing, so repeated taps do not stack
			// dialogs.
			if (activity.loadingDialog == null) {
				activity.loadingDialog = LoadingDialogFragment.newInstance();
				activity.loadingDialog.show(activity.getSupportFragmentManager(), "GetVCode");
			}
		}
	}
	
}
