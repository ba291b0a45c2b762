/*
 * Starts FillInMobileActivity in find-password mode, putting MobileAction.FindPasswordByMobile's
 * ordinal in the ReqCode extra. That is the ordinal SetPasswordClickListener checks before sending
 * a reset, and the result comes back under request code 0.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirenix.utils.MobileAction;

class FindPasswordClickListener2 implements View.OnClickListener {
    final UpdatePassWordAcitvity passwordActivity;

    FindPasswordClickListener2(UpdatePassWordAcitvity passwordActivity) {
        this.passwordActivity = passwordActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.passwordActivity.activityContext,
                FillInMobileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ReqCode", MobileAction.FindPasswordByMobile.ordinal());
        intent.putExtras(bundle);
        passwordActivity.startActivityForResult(intent, 0);
    }
}
