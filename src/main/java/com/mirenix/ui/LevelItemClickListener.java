/*
 * Handles a click in one option list by recoloring the row through the layout's levelAdapter. It
 * then sends the layout's callback a message with what set to layout.messageWhat, arg1 101 and
 * arg2 the clicked position.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

class LevelItemClickListener implements AdapterView.OnItemClickListener {

    final SelectLayout layout;

    LevelItemClickListener(SelectLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout.levelAdapter.setSelectedItem(view, position);
        Message msg = new Message();
        msg.what=layout.messageWhat;
        msg.arg1 = 101;
        msg.arg2 = position;
        layout.callback.sendMessage(msg);
    }
}
