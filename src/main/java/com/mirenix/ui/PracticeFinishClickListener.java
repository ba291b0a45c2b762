/*
 * Ends a practice run and shows its score. While the fragment's releaseEnabled is false it only
 * shows a toast. Otherwise it marks the score tip seen on first use, stops playback and asks
 * LocalCourseController to evaluate; a null result ends the click with nothing shown. A non-null
 * result shows translations and then either opens the score dialog or, until the word-color tip is
 * marked seen, adds a full-screen tip window whose click opens the dialog.
 */
package com.mirenix.ui;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.ScoreResult;

class PracticeFinishClickListener implements View.OnClickListener {
    final PracticeFragment owner;

    PracticeFinishClickListener(PracticeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    	if(!owner.releaseEnabled ){
    		 ToastHelper.getInstance().showShort(owner.getResources().getString(R.string.practice_not_finished));
    		 return;
    	}
        TipPopupManager tipManager = TipPopupManager.getInstance();
        // The first click past the guard records the score tip as seen and closes any open popup.
        if (!tipManager.isTipShown(TipType.SCORE)) {
            tipManager.markTipShown(TipType.SCORE);
            tipManager.dismissPopup();
        }
        // Playback stops before evaluation.
        owner.stopPlaying();
        ScoreResult result = LocalCourseController.getInstance().evaluate();
        if (result != null) {
        	owner.showTranslations();
            if (!tipManager.isTipShown(TipType.WORD_COLOR)) {
                WindowManager windowManager = (WindowManager) owner.getActivity().getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                RelativeLayout layout = (RelativeLayout) owner.getActivity().getLayoutInflater().inflate(R.layout.layout_word_color_tip, null);
                // The listener keeps the window manager, layout and result, so one click can
                // remove this window and then open the dialog for the same result.
                layout.setOnClickListener(new WordColorTipClickListener(this, windowManager, layout, tipManager, result));
                // An application window over the activity, which needs no overlay permission.
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                params.alpha = 30.0f;
                windowManager.addView(layout, params);
            } else {
                owner.showScoreDialog(result);
            }
        }
    }

}
