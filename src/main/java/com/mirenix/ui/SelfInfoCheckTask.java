package com.mirenix.ui;

import com.minelor.trump.manager.AccountManager;

class SelfInfoCheckTask implements Runnable {
    final UpdateSelfInfoAcitvity selfInfoActivity;

    SelfInfoCheckTask(UpdateSelfInfoAcitvity selfInfoActivity) {
        this.selfInfoActivity = selfInfoActivity;
    }

    @Override
    public void run() {
        // When logged out, this only schedules hiding the dialog. When logged in, it cancels that
        // hide before saving the cropped avatar.
        if (!AccountManager.getInstance().isLoggedIn()) {
            this.selfInfoActivity.scheduleDialogHide();
        } else {
            this.selfInfoActivity.cancelDialogHide();
            this.selfInfoActivity.saveCroppedAvatar();
        }
    }
}
