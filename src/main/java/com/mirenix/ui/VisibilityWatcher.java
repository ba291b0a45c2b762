/*
 * Polls every 200 ms, on whatever thread runs it, until the activity's selectContainer is visible,
 * then sends message code 5 through the activity's handler once and stops; an interrupt also ends
 * the loop.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;

public class VisibilityWatcher implements Runnable {
	final HotDialogueMoreActivity activity;
	public VisibilityWatcher(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				// sleep 清除了中断标记，重新设置以便下面的检查能退出循环
				Thread.currentThread().interrupt();
			}
			if (activity.selectContainer.getVisibility() == View.VISIBLE) {
				Message message = new Message();
				message.what = 5;
				activity.handler.sendMessage(message);
				break;
			}
			if (Thread.currentThread().isInterrupted()) {
				break;
			}
		}
	}
}
