/*
 * Runs one load attempt on the activity. On failure it asks the activity for a retry; on success
 * it cancels whatever is pending.
 */
package com.mirenix.ui;

class HotSceneRefreshTask implements Runnable {
	final HotSceneMoreActivity activity;

	HotSceneRefreshTask(HotSceneMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.tryLoad()) {
			activity.scheduleRetry();
		} else {
			activity.cancelPending();
		}
	}
}
