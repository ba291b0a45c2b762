/*
 * Forwards the score dialog's continue button to onContinueClicked on the dialog's listener,
 * ignoring the DialogInterface and button id.
 */
package com.mirenix.ui;

import android.content.DialogInterface;

/**
 * Continue practice.
 */
class ContinueClickListener implements DialogInterface.OnClickListener {

    final ScoreDialogFragment dialog;

    ContinueClickListener(ScoreDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.dialog.listener.onContinueClicked();
    }
}
