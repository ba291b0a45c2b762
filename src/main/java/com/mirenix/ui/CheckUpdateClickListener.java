/*
 * Starts a manual update check on any network with no automatic popup and passes the result to
 * UpdateResponseListener. It also shows a loading dialog unless the activity already has one.
 */
package com.mirenix.ui;

import android.view.View;

import com.umeng.update.UmengUpdateAgent;

class CheckUpdateClickListener implements View.OnClickListener {
    final SetupActivity activity;

    CheckUpdateClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UpdateResponseListener(this));
        UmengUpdateAgent.forceUpdate(activity);
        // That listener restores the agent's defaults and closes this dialog.
        if (activity.loadingDialog == null) {
            activity.loadingDialog = LoadingDialogFragment.newInstance();
            activity.loadingDialog.show(activity.getSupportFragmentManager(), "CheckUpdate");
        }
    }
}
