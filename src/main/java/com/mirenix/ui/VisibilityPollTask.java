package com.mirenix.ui;

import android.os.Message;
import android.view.View;

/**
 * 可见性轮询任务
 *
 */
public class VisibilityPollTask implements Runnable {
	/**
	 * The activity whose selectContainer is polled and whose handler is told.
	 */
	final HotSceneMoreActivity activity;
	
	public VisibilityPollTask(HotSceneMoreActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 间隔一段时间轮询visibility，一旦可见，则通知handler
	 * 
	 */
	@Override
	public void run() {
		// Checks every 200 ms. The first time selectContainer is visible, it sends message 5 to
		// the activity's handler and returns.
		do {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// The catch clears the flag; it is set again so the loop below ends.
				Thread.currentThread().interrupt();
			}
			if (activity.selectContainer.getVisibility() == View.VISIBLE) {
				Message msg = new Message();
				msg.what = 5;
				activity.handler.sendMessage(msg);
				return;
			}
		} while (!Thread.currentThread().isInterrupted());
	}
}
