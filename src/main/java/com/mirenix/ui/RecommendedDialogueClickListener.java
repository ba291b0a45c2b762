/*
 * Turns a row tap into a Message for the adapter's clickHandler. All values are fixed when the
 * adapter binds the row, so a tap reports the position and id from that bind.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;

/**
 * Sends a Message with the given what, the row position in arg1 and the payload in obj, boxed as a
 * Long.
 */
class RecommendedDialogueClickListener implements View.OnClickListener
{

    private int position;
    private long payload;
    private int what;

    final RecommendedDialogueAdapter adapter;

    public RecommendedDialogueClickListener(RecommendedDialogueAdapter adapter, int what, int position, long payload)
    {
        this.adapter = adapter;

        this.what = what;
        this.position = position;
        this.payload = payload;
    }

    @Override
    public void onClick(View v)
    {
        // A fresh Message is built on every click, because a Message already sent cannot be sent
        // again.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = position;
        msg.obj = payload;
        adapter.clickHandler.sendMessage(msg);

    }
}
