package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which can't be had:
 * called members only. Times each page (onPageStart/onPageEnd) and, while activity tracking is on,
 * each activity (onResume/onPause) and writes the finished session with its length to the log
 * instead of sending it. No online configuration is served.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> started = new HashMap<String, Long>();
    private static boolean activityDurationTrack = true;

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "no online configuration for " + context.getPackageName());
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            onPageStart(context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            onPageEnd(context.getClass().getName());
        }
    }

    public static synchronized void onPageStart(String page) {
        started.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = started.remove(page);
        if (start != null) {
            Log.d(TAG, page + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
