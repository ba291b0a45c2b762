package com.mirenix.ui;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask{

	final VcodeActivity activity;
	private final long deadline;
	
	CountdownTask(VcodeActivity activity, final long deadline){
		this.activity = activity;
		this.deadline = deadline;
	}
	
	@Override
	public void run() {
		// This gives whole seconds left, 60 at most. For example, 59 500 ms left gives 59 s, and
		// a tick with no time elapsed gives 60.
		long remaining = (deadline - System.currentTimeMillis()) / 1000 ;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = remaining;
		// The task runs on the timer thread, so the value goes through the handler.
		activity.handler.sendMessage(msg);
	}
	
}
