/*
 * On click, posts the what code, arg1 and long id fixed at construction as a new Message to the
 * adapter's handler; the long is boxed into a Long in obj.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;

class HotDialogueClickListener implements View.OnClickListener {
	final HotDialogueAdapter adapter;
	private int what;
	private int arg1;
	private long obj;
	public HotDialogueClickListener(HotDialogueAdapter adapter, int what, int arg1, long obj) {
		this.adapter = adapter;
		this.what = what;
		this.arg1 = arg1;
		this.obj = obj;
	}
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		adapter.handler.sendMessage(msg);
	}
}
