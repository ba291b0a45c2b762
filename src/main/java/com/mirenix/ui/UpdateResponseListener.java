package com.mirenix.ui;

import com.mirenix.utils.ToastHelper;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Handles the result of a manual Umeng update check, then puts the agent back to its default
 * settings.
 */
class UpdateResponseListener implements UmengUpdateListener {
    final CheckUpdateClickListener parent;

    UpdateResponseListener(CheckUpdateClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onUpdateReturned(int updateStatus,
                                 UpdateResponse updateInfo) {
        // The screen that asked is gone (re-created, and asked again there).
        if (parent.activity.loadingDialog == null) {
            return;
        }
        switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(
                        parent.activity, updateInfo);
                break;
            case 1: // has no update
                ToastHelper.getInstance().showShort(
                        parent.activity.getResources()
                                .getString(
                                        R.string.latest_version));
                break;
            case 3: // time out
                ToastHelper.getInstance().showShort(
                        parent.activity.getResources()
                                .getString(
                                        R.string.check_version_timeout));
                break;
        }
        // While its screen waits, this runs for every status, including ones with no case that
        // show no toast. The agent is always reset to wifi-only with auto popup and no listener,
        // and the loading dialog is always closed.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(null);
        if (parent.activity.loadingDialog != null) {
            parent.activity.loadingDialog.dismiss();
            parent.activity.loadingDialog = null;
        }
    }
}
