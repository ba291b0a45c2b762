/*
 * Opens FillInMobileActivity to change the phone number, passing the current text as the mobile
 * extra and MobileAction.UpdateMobile's ordinal as ReqCode. The answer returns under request code
 * 1002.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirenix.utils.MobileAction;

class UpdateMobileClickListener implements View.OnClickListener {
    final UpdateMobileAcitvity mobileActivity;

    UpdateMobileClickListener(UpdateMobileAcitvity mobileActivity) {
        this.mobileActivity = mobileActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mobileActivity.getApplicationContext(),
                FillInMobileActivity.class);
        Bundle bundle = new Bundle();
        // The field's current text is sent as it is, even when empty.
        bundle.putString("mobile",
                mobileActivity.mobileText.getText().toString());
        bundle.putInt("ReqCode", MobileAction.UpdateMobile.ordinal());
        intent.putExtras(bundle);
        mobileActivity.startActivityForResult(intent, 1002);
    }
}
