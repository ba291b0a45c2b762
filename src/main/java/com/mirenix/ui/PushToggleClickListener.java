/*
 * Toggles push notifications. It reads the PushOn preference, which defaults to false, and then
 * turns the push service off or on to match. It also swaps the switch's checkbox image and stores
 * the flipped value. The stored flag, not the push service's own state, decides the direction of
 * each click.
 */
package com.mirenix.ui;

import android.view.View;

import com.igexin.sdk.PushManager;
import com.mirenix.utils.PreferencesHelper;

class PushToggleClickListener implements View.OnClickListener {

    final NoticeActivity activity;

    PushToggleClickListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (PreferencesHelper.getInstance().getBoolean("PushOn", Boolean.valueOf(false))) {
            PushManager.getInstance().turnOffPush(activity.getApplicationContext());
            activity.pushSwitch.setBackgroundResource(R.drawable.checkbox_off);
            PreferencesHelper.getInstance().putBoolean("PushOn", false);
        } else {
            PushManager.getInstance().turnOnPush(activity.getApplicationContext());
            activity.pushSwitch.setBackgroundResource(R.drawable.checkbox_on);
            PreferencesHelper.getInstance().putBoolean("PushOn", true);
        }
    }

}
