/*
 * Shows the activity's avatar dialog, then sets its window to full screen width and content
 * height; the size is applied after show, on every click.
 */
package com.mirenix.ui;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

class ShowEditDialogClickListener implements View.OnClickListener {
    final UpdateSelfInfoAcitvity selfInfoActivity;

    ShowEditDialogClickListener(UpdateSelfInfoAcitvity selfInfoActivity) {
        this.selfInfoActivity = selfInfoActivity;
    }

    @Override
    public void onClick(View v) {
        this.selfInfoActivity.avatarDialog.show();
        // match parent width, wrap content height
        this.selfInfoActivity.avatarDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }
}
