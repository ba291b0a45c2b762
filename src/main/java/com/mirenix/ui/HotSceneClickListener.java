/*
 * On click, posts a new Message with the what code and the scene id, boxed as a Long in obj, to
 * the adapter's handler; arg1 stays 0.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;

class HotSceneClickListener implements View.OnClickListener {
	final HotSceneAdapter adapter;
	private int what;
	private long obj;
	public HotSceneClickListener(HotSceneAdapter adapter, int what, long obj) {
		this.adapter = adapter;
		this.what = what;
		this.obj = obj;
	}
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		adapter.handler.sendMessage(msg);
	}
}
