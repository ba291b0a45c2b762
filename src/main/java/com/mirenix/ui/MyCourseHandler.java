/*
 * Routes messages to MyCourseFragment by their what code: 0 refreshes the list, 1 goes to
 * handleStatusMessage and 2 shows obj as a toast. Any other value is ignored.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 本地课程Fragment的Handler
 *
 */
class MyCourseHandler extends Handler {
	final MyCourseFragment owner;
	MyCourseHandler(MyCourseFragment fragment) {
		owner = fragment;
	}
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		
		case 0:
			owner.refreshList();
			break;
			
		case 1:
			owner.handleStatusMessage(message);
			break;
			
		case 2:
			owner.showToast(message);
			break;
			
		}
	}
}
