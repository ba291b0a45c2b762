/*
 * Turns a button click into a new Message carrying the code given at construction and sends it to
 * the owning dialog's handler, for example 10 for the photo button.
 */
package com.mirenix.ui;

import android.os.Message;
import android.view.View;

class DialogButtonClickListener implements android.view.View.OnClickListener {
    final PhotoChoiceDialog dialog;
    private int messageWhat;

    public DialogButtonClickListener(PhotoChoiceDialog dialog, int messageWhat) {
        this.dialog = dialog;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onClick(View v) {
        Message message = new Message();
        message.what = messageWhat;
        dialog.handler.sendMessage(message);
    }
}
