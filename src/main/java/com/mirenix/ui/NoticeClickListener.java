/*
 * Opens NoticeActivity from the SetupActivity given at construction whenever the view it is
 * attached to is clicked.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

class NoticeClickListener implements View.OnClickListener {
    final SetupActivity activity;

    NoticeClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity,
                NoticeActivity.class);
        activity.startActivity(intent);
    }
}
