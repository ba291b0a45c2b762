/*
 * Maps the codes posted by PhotoChoiceDialog's buttons to the profile activity's photo actions.
 */
package com.mirenix.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class UpdateSelfInfoHandler extends Handler {
    final UpdateSelfInfoAcitvity selfInfoActivity;

    UpdateSelfInfoHandler(UpdateSelfInfoAcitvity selfInfoActivity) {
        this.selfInfoActivity = selfInfoActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 10 takes a photo, 11 picks from the album and 12 cancels; any other code is ignored.
        switch (msg.what) {
            case 10:
                selfInfoActivity.onTakePhotoClicked();
                break;
            case 11:
                selfInfoActivity.onPickPhotoClicked();
                break;
            case 12:
                selfInfoActivity.onCancelClicked();
                break;
        }
    }
}
