/*
 * On each click, sends the adapter's handler a message carrying the given what code and the id as
 * obj.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;

/**
 * 监听列表项的点击事件，通过handler发送消息
 */
class MessageClickListener implements View.OnClickListener {
	final HotSceneMoreAdapter adapter;

	public MessageClickListener(HotSceneMoreAdapter adapter, int what, long obj) {
		this.adapter = adapter;
		messageWhat = what;
		payload = obj;
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = messageWhat;
		// The long id is boxed to a Long here, so the receiver has to cast obj back to Long.
		msg.obj = payload;
		adapter.handler.sendMessage(msg);
	}

	private int messageWhat;
	private long payload;
}
