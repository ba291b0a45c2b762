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
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        layout.typeAdapter.setSelectedItem(arg1, arg2);
        Message msg = new Message();
        msg.what=layout.messageWhat;
        // 102 marks the type list. The level list uses 101 and the sort list 103.
        msg.arg1 = 102;
        msg.arg2 = arg2;
        layout.callback.sendMessage(msg);
    }
}
