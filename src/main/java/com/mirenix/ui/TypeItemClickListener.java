/*
 * Handles a click in one option list by recoloring the row through the layout's typeAdapter. It
 * then sends the layout's callback a message with what set to layout.messageWhat, arg1 102 and
 * arg2 the clicked position.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

class TypeItemClickListener implements AdapterView.OnItemClickListener {

    final SelectLayout layout;

    TypeItemClickListener(SelectLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout.typeAdapter.setSelectedItem(view, position);
        Message msg = new Message();
        msg.what=layout.messageWhat;
        msg.arg1 = 102;
        msg.arg2 = position;
        layout.callback.sendMessage(msg);
    }
}
