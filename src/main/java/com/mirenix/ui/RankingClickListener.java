/*
 * Forwards the score dialog's ranking button to onRankingClicked on the dialog's listener,
 * ignoring the DialogInterface and button id passed in.
 */
package com.mirenix.ui;

import android.content.DialogInterface;

/**
 * Handle the ranking button.
 */
class RankingClickListener implements DialogInterface.OnClickListener {

    final ScoreDialogFragment dialog;

    RankingClickListener(ScoreDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.dialog.listener.onRankingClicked();
    }
}
