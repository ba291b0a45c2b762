package com.mirenix.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.IntentCompat;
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
        // LeadActivity starts a new task that clears the old one, so it is the only screen left.
        // The negative action does nothing.
        Intent intent = IntentCompat.makeRestartActivityTask(new ComponentName(activity, LeadActivity.class));
        activity.startActivity(intent);
    }

    @Override
    public void onNegative()
    {
    }
}
