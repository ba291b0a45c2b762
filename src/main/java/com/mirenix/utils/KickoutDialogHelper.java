/*
 * Shows a confirm dialog built from the kick-out title, text and OK label, with null for the other
 * button label and false as the last argument. Confirming runs KickoutCallback, which restarts the
 * app at LeadActivity.
 */
package com.mirenix.utils;

import android.support.v7.app.ActionBarActivity;

import com.mirenix.ui.ConfirmDialogFragment;
import com.mirenix.ui.R;

public class KickoutDialogHelper
{
    public static void showKickoutDialog(ActionBarActivity actionBarActivity)
    {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment(
                new KickoutCallback(actionBarActivity),
                actionBarActivity.getResources().getString(R.string.user_kickout_title),
                actionBarActivity.getResources().getString(R.string.user_kickout_content),
                null,
                actionBarActivity.getResources().getString(R.string.user_kickout_ok),
                false);

        dialog.show(actionBarActivity.getSupportFragmentManager(), "OKCancelDialog");
    }
}
