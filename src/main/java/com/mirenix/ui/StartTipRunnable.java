/*
 * Polls until the PracticeFragment's start tip can be shown, using the fragment's own handler
 * field.
 */
package com.mirenix.ui;

/**
 * Retries showStartPracticeTip every 100 ms until it succeeds, then drops the handler.
 */
class StartTipRunnable implements Runnable {
    final PracticeFragment owner;

    StartTipRunnable(PracticeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.showStartPracticeTip()) {
            // Removing pending callbacks first drops any queued retry before the field is set to
            // null.
            owner.handler.removeCallbacks(this);
            owner.handler = null;
        } else {
            owner.handler.postDelayed(this, 100);
        }
    }
}
