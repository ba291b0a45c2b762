/*
 * Opens the feedback screen through the activity's feedbackAgent when the setup item is clicked.
 */
package com.mirenix.ui;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    final SetupActivity activity;

    FeedbackClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.feedbackAgent.startFeedbackActivity();
    }
}
