/*
 * Makes one load attempt per run on HotDialogueMoreActivity; when and how to retry is left to the
 * activity, and the retries end once tryLoad returns true.
 */
package com.mirenix.ui;

/**
 * A false result from tryLoad schedules a retry; true cancels what is pending.
 */
class HotDialogueRefreshTask implements Runnable {
	final HotDialogueMoreActivity activity;
	HotDialogueRefreshTask(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		boolean loaded = activity.tryLoad();
		if (loaded == false) {
			activity.scheduleRetry();
		} else {
			activity.cancelPending();
		}
	}
}
