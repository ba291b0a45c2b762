/*
 * Click handler for the full-screen word-color tip window. It removes the window and records the
 * tip as seen, so the finish listener later opens the score dialog directly. It then shows the
 * score dialog on the practice fragment, using the result captured when the handler was created.
 */
package com.mirenix.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.minelor.trump.manager.ScoreResult;

class WordColorTipClickListener implements View.OnClickListener {
    private final WindowManager windowManager;
    private final RelativeLayout layout;
    private final TipPopupManager tipManager;
    private final ScoreResult result;
    /**
     * The practice fragment that opens the dialog is reached through owner.owner.
     */
    final PracticeFinishClickListener owner;

    WordColorTipClickListener(PracticeFinishClickListener owner, WindowManager windowManager, RelativeLayout layout, TipPopupManager tipManager, ScoreResult result) {
        this.owner = owner;
        this.windowManager = windowManager;
        this.layout = layout;
        this.tipManager = tipManager;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        windowManager.removeView(layout);
        tipManager.markTipShown(TipType.WORD_COLOR);
        owner.owner.showScoreDialog(result);
    }

}
