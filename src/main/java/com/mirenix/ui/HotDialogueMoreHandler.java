/*
 * Runs on the Looper of the thread that builds it and turns message codes 0 to 5 into calls on
 * HotDialogueMoreActivity, passing the Message on where the method takes one; other codes are
 * ignored.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class HotDialogueMoreHandler extends Handler {
	final HotDialogueMoreActivity activity;
	HotDialogueMoreHandler(HotDialogueMoreActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.refreshList();
			break;
		case 1:
			activity.openDetail(msg);
			break;
		case 2:
			activity.showToast(msg);
			break;
		case 3:
			activity.onSelectionMessage(msg);
			break;
		case 4:
			activity.onSelectionChanged(msg);
			break;
		case 5:
			activity.clearSelections(msg);
			break;
		default:
            break;
		}
	}
}
