package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb), which can't be had: called
 * members only. startFeedbackActivity opens the system's share chooser for a plain-text message
 * instead of Umeng's conversation screen; with no feedback server, sync finds no replies.
 */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.getPackageName());
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public void sync() {
        Log.d("FeedbackAgent", "no feedback server, no replies for " + context.getPackageName());
    }
}
