/*
 * Cycles a view's background through an array of drawable resources, one frame per interval, on a
 * Handler bound to the thread that first calls start. start posts the task at once, and each run
 * reposts itself while both the handler and the view are still set. stop removes pending posts,
 * leaves the view on the last drawable and clears both fields, so runs posted by a later start do
 * nothing.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.view.View;

public class BlinkBackgroundTask implements Runnable {
    private Handler handler;
    private View targetView;
    /**
     * Milliseconds between frames; start replaces it and raises any value under 50 to 50.
     */
    private int interval = 300;
    private int[] drawables;

    private int frameIndex = 0;

    public BlinkBackgroundTask(View view, int[] drawables) {
        assert (view != null && drawables != null && drawables.length > 0);
        targetView = view;
        this.drawables = drawables;
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(this);
            handler = null;
        }
        if (targetView != null) {
            targetView.setBackgroundResource(drawables[drawables.length - 1]);
            targetView = null;
        }
    }

    public void start(int interval) {
        if (handler == null) {
            handler = new Handler();
        }
        this.interval = interval;
        if (this.interval < 50) {
            this.interval = 50;
        }
        handler.postDelayed(this, 0);
    }

    public View getTargetView() {
        return targetView;
    }

    @Override
    public void run() {
        if (handler != null && targetView != null) {
            // Frames advance only while the view is visible, but a hidden view still keeps the
            // task polling.
            if (targetView.getVisibility() == View.VISIBLE) {
                // The modulo wraps the index; with 3 drawables, frameIndex 4 shows entry 1.
                targetView.setBackgroundResource(drawables[frameIndex % drawables.length]);
                frameIndex++;
            }
            handler.postDelayed(this, interval);
        }
    }
}
