package com.mirenix.ui;

import android.content.Intent;
import android.view.View;

class CopyrightClickListener implements View.OnClickListener {
    final SetupActivity activity;

    CopyrightClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, CopyrightActivity.class);
        activity.startActivity(intent);
    }
}
