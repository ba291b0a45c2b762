package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which can't be had: called members
 * only. Keeps whether push is on; no push server is reached, so no message ever arrives.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();

    private Context context;
    private boolean pushOn;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        Log.d(TAG, "initialized for " + this.context.getPackageName() + ", push " + (pushOn ? "on" : "off"));
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }
}
