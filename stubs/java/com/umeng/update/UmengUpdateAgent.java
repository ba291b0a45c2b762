package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update), which can't be had: called
 * members only. There is no update server: the latest version is the version code given in the system
 * property "umeng.update.latestVersionCode" (none given: the app is up to date). forceUpdate answers
 * later on the main looper, never from inside the call: the listener set at the time gets status 0
 * (latest > the app's own versionCode) or 1, and with auto popup on a newer version also shows the
 * update dialog.
 */
public class UmengUpdateAgent {
    public static final String LATEST_VERSION_PROPERTY = "umeng.update.latestVersionCode";

    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    /** Only the SDK's automatic check (not used by the app) honours this; forceUpdate checks on any network. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void forceUpdate(final Context context) {
        final UmengUpdateListener listener = updateListener;
        final boolean autoPopup = updateAutoPopup;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int own;
                try {
                    own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    own = 0;
                }
                Integer latest = Integer.getInteger(LATEST_VERSION_PROPERTY);
                UpdateResponse response = new UpdateResponse(latest == null ? own : latest, latest != null && latest > own);
                if (listener != null) {
                    listener.onUpdateReturned(response.hasUpdate ? 0 : 1, response);
                }
                if (autoPopup && response.hasUpdate) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        new AlertDialog.Builder(context)
                .setTitle("Update")
                .setMessage("Version " + updateInfo.version + " is available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
