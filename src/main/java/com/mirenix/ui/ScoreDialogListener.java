/*
 * Callbacks the score dialog's ranking and continue buttons invoke.
 */
package com.mirenix.ui;

public interface ScoreDialogListener {
    public void onRankingClicked();
    public void onContinueClicked();
}
