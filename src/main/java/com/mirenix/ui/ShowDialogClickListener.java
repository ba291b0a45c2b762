/*
 * On click, shows the activity's avatar dialog and then sets its window to full width and content
 * height; the size is applied only after show.
 */
package com.mirenix.ui;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

class ShowDialogClickListener implements View.OnClickListener {
    final PerfectUserInfoActivity activity;

    ShowDialogClickListener(PerfectUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.avatarDialog.show();
        activity.avatarDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
