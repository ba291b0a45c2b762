/*
 * Routes messages to the user-info activity by their what code. Code 1 shows a toast built from
 * the message; codes 10, 11 and 12 call the take-photo, pick and cancel click handlers. Any other
 * code is ignored. The handler runs on the looper of the thread that constructs it.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class PerfectUserInfoHandler extends Handler {
    final PerfectUserInfoActivity activity;

    PerfectUserInfoHandler(PerfectUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.showToast(msg);
                break;
            case 10:
                activity.onTakePhotoClicked();
                break;
            case 11:
                activity.onPickClicked();
                break;
            case 12:
                activity.onCancelClicked();
                break;
            default:
                break;
         }
    }
}
