/*
 * Opens LeadActivity and finishes SplashActivity, so Back from the next screen does not return to
 * the splash.
 */
package com.mirenix.ui;

import android.content.Intent;

class SplashRedirectTask implements Runnable {
    final SplashActivity activity;

    SplashRedirectTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, LeadActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
