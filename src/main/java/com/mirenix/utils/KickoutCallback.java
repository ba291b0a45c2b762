package com.mirenix.utils;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import com.mirenix.ui.DialogCallback;
import com.mirenix.ui.LeadActivity;

class KickoutCallback implements DialogCallback
{
    private ActionBarActivity activity;

    public KickoutCallback(ActionBarActivity actionBarActivity)
    {
        activity = actionBarActivity;
    }

    @Override
    public void onPositive()
    {
        Intent intent = new Intent(activity, LeadActivity.class);
        // If LeadActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy. The negative action does nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onNegative()
    {
    }
}
