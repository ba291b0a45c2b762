/*
 * Opens UpdateIntroActivity from the profile screen's application context and waits for its
 * result.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

class UpdateIntroClickListener implements View.OnClickListener {
    final UpdateSelfInfoAcitvity selfInfoActivity;

    UpdateIntroClickListener(UpdateSelfInfoAcitvity selfInfoActivity) {
        this.selfInfoActivity = selfInfoActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(
                selfInfoActivity.getApplicationContext(),
                UpdateIntroActivity.class);
        // Request code 1006 lets the activity tell this result apart from its other results.
        selfInfoActivity.startActivityForResult(intent, 1006);
    }
}
