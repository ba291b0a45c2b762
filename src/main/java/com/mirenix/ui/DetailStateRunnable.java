/*
 * Reads the detail activity's scene state: a negative value schedules another refresh, zero
 * cancels refreshing, and a positive value does nothing.
 */
package com.mirenix.ui;

class DetailStateRunnable implements Runnable {
    final DetailActivity activity;

    DetailStateRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int state = activity.getSceneState();
        if (state < 0) {
            activity.scheduleRefresh();
        } else if (state == 0) {
            activity.cancelRefresh();
        }
    }
}
