/*
 * Click handler that forwards to SetupActivity.showQuitDialog, so the activity alone decides what
 * the confirmation does.
 */
package com.mirenix.ui;

import android.view.View;

class SignOutClickListener implements View.OnClickListener {
    final SetupActivity activity;

    SignOutClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only asks the activity to show its quit dialog. Nothing quits here.
        activity.showQuitDialog();
    }
}
