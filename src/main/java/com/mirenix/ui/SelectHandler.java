/*
 * Runs on the looper of the thread that creates it. Messages with what 3 go to the layout's
 * showMessage, what 2 calls refresh, and any other value is dropped.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class SelectHandler extends Handler {

    final SelectLayout layout;

    SelectHandler(SelectLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 3:
                layout.showMessage(msg);
                break;
            case 2:
                layout.refresh();
                break;
        }
    }
}
