/*
 * Opens AboutActivity from the SetupActivity given at construction whenever the view it is
 * attached to is clicked.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {
    final SetupActivity activity;

    AboutClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, AboutActivity.class);
        activity.startActivity(intent);
    }
}
