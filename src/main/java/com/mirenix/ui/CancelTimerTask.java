/*
 * Timer task that stops its own Timer and then sends message code 2 to the activity's handler, the
 * code VcodeHandler routes to resetSendButton.
 */
package com.mirenix.ui;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

class CancelTimerTask extends TimerTask{

	final VcodeActivity activity;
	private final Timer timer;
	
	CancelTimerTask(VcodeActivity activity,final Timer timer){
		this.activity = activity;
		this.timer = timer;
	}
	
	@Override
	public void run() {
		// Timer.cancel also drops every other task still scheduled on this timer, so no further
		// countdown ticks follow.
		timer.cancel();
		Message msg = new Message();
		msg.what = 2;
		activity.handler.sendMessage(msg);
	}
	
}
