/*
 * Main-thread dispatcher for the verification-code screen. Code 1 (CountdownTask) updates the
 * countdown, 2 (CancelTimerTask) resets the send button, 3 finishes with the mobile number, and
 * any other code is ignored.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class VcodeHandler extends Handler{

	final VcodeActivity activity;
	
	VcodeHandler(VcodeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.updateCountdown(msg);
			break;
		case 2:
			activity.resetSendButton(msg);
			break;
		case 3:
			activity.finishWithMobile(msg);
			break;
		default:
			break;
		}
	}
	
}
