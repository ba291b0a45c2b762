package com.mirenix.ui;

import com.minelor.trump.manager.AccountManager;

class SelfInfoCheckTask implements Runnable {
    final UpdateSelfInfoAcitvity selfInfoActivity;

    SelfInfoCheckTask(UpdateSelfInfoAcitvity selfInfoActivity) {
        this.selfInfoActivity = selfInfoActivity;
    }

    @Override
    public void run() {
        // When logged out, this only schedules another check. When logged in, it cancels any
        // pending check before saving the cropped avatar.
        if (!AccountManager.getInstance().isLoggedIn()) {
            this.selfInfoActivity.scheduleCheck();
        } else {
            this.selfInfoActivity.cancelCheck();
            this.selfInfoActivity.saveCroppedAvatar();
        }
    }
}
