/*
 * Checks the two password fields, then sends either a bind-mobile profile request or a password
 * reset through AccountManager, chosen by the activity's reqCode. A valid request id is stored on
 * the activity and a loading dialog is shown.
 */
package com.mirenix.ui;

import android.view.View;

import com.mirenix.utils.MobileAction;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.User;

class SetPasswordClickListener implements View.OnClickListener {
    final SetPassWordActivity activity;

    SetPasswordClickListener(SetPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String pw, pw2;
        int reqId = -1;
        pw = activity.passwordEdit.getText().toString();
        pw2 = activity.confirmPasswordEdit.getText().toString();

        // Length is checked before equality, so a five-character entry such as abc12 is rejected
        // even when both fields match.
        if (pw.length() < 6) {
            ToastHelper.getInstance().showShort(
                    activity.getResources().getString(
                            R.string.err_pw));
            return;
        }

        if (!pw.equals(pw2)) {
            ToastHelper.getInstance().showShort(
                    activity.getResources().getString(
                            R.string.err_pw_inconsistent));
            return;
        }

        // reqCode holds a MobileAction ordinal. Any value other than these two leaves reqId at -1
        // and ends at the internal error toast.
        if (activity.reqCode == MobileAction.BindMobile.ordinal()) {
            User user = new User();
            user.setMobile(activity.mobile);
            reqId = AccountManager.getInstance()
                    .requestUserProfile(user, pw, activity.verifyCode);
        } else if (activity.reqCode == MobileAction.FindPasswordByMobile
                .ordinal()) {
            reqId = AccountManager.getInstance().requestResetPassword(
                    activity.mobile, activity.verifyCode, pw);
        }
        // A negative id from either request also means nothing was sent, so no dialog is shown.
        if (reqId < 0) {
            ToastHelper.getInstance().showShort(
                    activity.getResources().getString(
                            R.string.internal_error));
            return;
        }

        // The dialog is created only when none is open, so repeated taps that each send a request
        // still leave a single dialog, tagged ResetPasswordByMobile.
        activity.requestId = reqId;
        if (activity.loadingDialog == null) {
            activity.loadingDialog = LoadingDialogFragment.newInstance();
            activity.loadingDialog.show(activity.getSupportFragmentManager(),
                    "ResetPasswordByMobile");
        }
    }
}
