/*
 * Maps message codes 0 to 5 onto HotSceneMoreActivity calls; unlike the hot-dialogue handler, 3 is
 * a selection change and 4 restores a selection. Unknown codes are ignored.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class HotSceneMoreHandler extends Handler {
	final HotSceneMoreActivity activity;
	HotSceneMoreHandler(HotSceneMoreActivity activity) {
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
			activity.onSelectionChanged(msg);
			break;
		case 4:
			activity.restoreSelection(msg);
			break;
		case 5:
			activity.clearSelections(msg);
			break;
		default:
            break;
		}
	}
}
