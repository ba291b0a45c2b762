/*
 * Decodes the cropped avatar from the activity's crop file, re-encodes it as JPEG into the
 * activity's avatar file, and passes that file's path to the account manager for upload. Every
 * failure point shows the same update-failed toast and then calls finishWithResult: an undecodable
 * file, a false return from compress, an IOException, or a negative upload result. On success this
 * runnable does not finish the activity.
 */
package com.mirenix.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.AccountManager;

import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarSaveRunnable implements Runnable {

    final PerfectUserInfoActivity activity;

    public AvatarSaveRunnable(PerfectUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // decodeFile returns null for a missing or undecodable file, and the branch below treats
        // that as failure.
        Bitmap bitmap = BitmapFactory.decodeFile(activity.cropAvatarFile.getPath());
        if (bitmap == null) {
            ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.update_avatar_fail));
            activity.finishWithResult();
        } else {
            try {
                FileOutputStream stream = new FileOutputStream(activity.avatarFile);
                // Quality is 80 on the 0..100 scale. A false return means encoding failed, and the
                // stream is closed before the failure is reported.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
                    stream.close();
                    ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.update_avatar_fail));
                    activity.finishWithResult();
                } else {
                    stream.flush();
                    stream.close();
                    // Only a negative return counts as failure; zero or positive leaves the
                    // activity open.
                    if (AccountManager.getInstance().uploadAvatar(activity.avatarFile.getPath()) < 0) {
                        ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.update_avatar_fail));
                        activity.finishWithResult();
                    }
                }
            } catch (IOException e) {
                ToastHelper.getInstance().showShort(activity.getResources().getString(R.string.update_avatar_fail));
                activity.finishWithResult();
            }
        }
    }
}
