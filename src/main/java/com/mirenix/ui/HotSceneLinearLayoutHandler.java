/*
 * Turns codes 4, 5 and 6 into openDetail, refresh and showToast on HotSceneLinearLayout, on the
 * Looper of the creating thread; other codes are dropped.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class HotSceneLinearLayoutHandler extends Handler {
	final HotSceneLinearLayout layout;
	HotSceneLinearLayoutHandler(HotSceneLinearLayout layout) {
		this.layout = layout;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			layout.openDetail(msg);
			break;
		case 5:
			layout.refresh();
			break;
		case 6:
			layout.showToast(msg);
			break;
		default:
            break;
		}
	}
}
