/*
 * Turns the practice record button into press-and-hold recording. While recording is disabled,
 * each touch only shows a toast. On press it highlights the button, stops any voice animation and
 * playback, and clears translation colors. If the current line's row is on screen, it shows that
 * row's overlay, starts its countdown and starts recording. Vertical movement past 250 px switches
 * the overlay to status 1 and back. On release a short hold or status 1 discards the take, and
 * status 0 keeps it. A kept take on any line but the last plays the next line.
 */
package com.mirenix.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenix.utils.PlayState;
import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.LocalCourseController;

class RecordTouchListener implements View.OnTouchListener {
    final PracticeFragment owner;

    /**
     * Y of the press that began the current hold; each move is compared against it.
     */
    private float touchStartY;
    /**
     * Overlay of the row being recorded. It is null when the press found no row, which makes move
     * and release skip all recording work for that press.
     */
    private RecordTopLayout topLayout;
    private Context context;

    public RecordTouchListener(PracticeFragment owner, Context context) {
        this.owner = owner;
        touchStartY = 0;
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Disabled: the toast says it is not the user's turn while playback is playing, and
    	// otherwise that practice has not started.
    	if(!owner.recordEnabled){
    		if(owner.playback.state == PlayState.PLAYING ){
    			ToastHelper.getInstance().showShort(owner.getResources().getString(R.string.not_your_turn));
    		}else {
				ToastHelper.getInstance().showShort(owner.getResources().getString(R.string.practice_not_started));
			}
    	}else if(owner.recordEnabled){
	        // Stops the list from taking over the gesture, so move and up events keep arriving
	        // here while the finger slides.
	        v.getParent().requestDisallowInterceptTouchEvent(true);
	        int action = event.getAction();
	        if (action == MotionEvent.ACTION_DOWN) {
	        	TipPopupManager.getInstance().dismissPopup();
	        	owner.recordButton.setBackgroundResource(R.drawable.toolbar_btn_press);
	        	owner.recordButton.setTextColor(owner.getResources().getColor(R.color.white));
	             if (owner.voiceAnimator != null) {
	                 owner.voiceAnimator.stop();
	                 owner.voiceAnimator = null;
	             }
	             // Stops playback of a recording, then blocks the touch thread for 400 ms before
	             // recording starts.
	             if (owner.playback.state == PlayState.PLAYING) {
	                 LocalCourseController.getInstance().stopRecordPlayback();
	                 try {
	                     Thread.sleep(400);
	                 } catch (InterruptedException e) {
	                     e.printStackTrace();
	                 }
	             }
	             if (owner.translationShown) {
	                 owner.translationShown = false;
	                 owner.clearColorSpans();
	             }
	            View view = owner.getItemView(owner.playback.index);
	            // If the current row is off screen, the list scrolls toward it and nothing is
	            // recorded on this press, so move and release find no layout of an earlier press.
	            if (view == null) {
	            	topLayout = null;
	            	owner.listView.smoothScrollToPositionFromTop(owner.playback.index + 1,-1);
	            } else {
	                 topLayout = owner.findRecordTopLayout(view);
	                 if (topLayout != null) {
	                	 topLayout.show();
	                	 topLayout.startCountdown();
	                     touchStartY = event.getY();
	                     // State becomes RECORDING only when startRecord returns 0;
	                     // updatedAt times the hold for the release checks.
	                     if (LocalCourseController.getInstance().startRecord(owner.playback.index) == 0) {
	                         owner.playback.updatedAt = System.currentTimeMillis();
	                         owner.playback.state = PlayState.RECORDING;
	                     } 
	                 }
	             }
	        } else if (action == MotionEvent.ACTION_MOVE) {
	        	if (topLayout != null) {
	                // Beyond 250 px the overlay shows image 1, which makes the release discard the
	                // take; under 250 px it shows image 0. At exactly 250 neither branch runs and
	                // the image stays as it was.
	                if (Math.abs(touchStartY - event.getY()) > 250 && topLayout.getStatus() != 1) {
	                	topLayout.setImg(1);
	                } else if (Math.abs(touchStartY - event.getY()) < 250 && topLayout.getStatus() != 0) {
	                	topLayout.setImg(0);
	                }
	            }
	        } else if (action == MotionEvent.ACTION_UP) {
	        	owner.recordButton.setBackgroundResource(R.drawable.toolbar_btn_nomal);
	        	owner.recordButton.setTextColor(context.getResources().getColor(R.color.bg));
	        	// A release whose press found no overlay only resets the button look.
	        	if (topLayout != null) {
	        		topLayout.hide();
	        		topLayout.requestStop();
	                 int duration = (LocalCourseController.getInstance().getRecordDuration(owner.playback.position, owner.playback.index));
	                 long time = System.currentTimeMillis() - owner.playback.updatedAt;
	                 // Short holds are dropped. Integer division: duration 4000 or more needs a 1000
	                 // ms hold; smaller values need at least duration/3, e.g. 2400 needs 800 ms.
	                 if (duration / 1000 > 3) {
	                     if (time / 1000 < 1) {
	                         LocalCourseController.getInstance().stopRecord(owner.playback.index, false);
	                         // A dropped take returns the state to IDLE and ends handling without
	                         // touching the row or the score tip.
	                         owner.playback.state = PlayState.IDLE;
	                         return false;
	                     }
	                 } else {
	                     if (time < duration / 3) {
	                         LocalCourseController.getInstance().stopRecord(owner.playback.index, false);
	                         owner.playback.state = PlayState.IDLE;
	                         return false;
	                     }
	                 }
	                 boolean isSuccess;
	                 // Status 0 keeps the take and status 1 discards it. Both paths still refresh
	                 // the row's record icon, show the score tip and reset the state.
	                 if (topLayout.getStatus() == 0) {
	                     LocalCourseController.getInstance().stopRecord(owner.playback.index, true);
	                     isSuccess = true;
	                 } else {
	                     LocalCourseController.getInstance().stopRecord(owner.playback.index, false);
	                     isSuccess = false;
	                 }
	                 View view = owner.getItemView(owner.playback.index);
	                 ImageView imageView = (ImageView) view.findViewById(R.id.record);
	                 TextView textView = (TextView) view.findViewById(R.id.drill_content);
	                 // Record state 1 shows the voice-playing icon on the row; any other state
	                 // hides the icon.
	                 if (LocalCourseController.getInstance().getRecordState(owner.playback.index) == 1) {
	                     imageView.setBackgroundResource(R.drawable.chatfrom_left_voice_playing);
	                     imageView.setVisibility(View.VISIBLE);
	                 } else {
	                     imageView.setVisibility(View.GONE);
	                 }
	                 owner.showScoreTip();
	                 owner.playback.state = PlayState.IDLE;
	                 // The next line plays only after a kept take and when isLastItem returns
	                 // false.
	                 if (isSuccess && !owner.isLastItem(owner.playback.index)) {
	                     // Before the next line plays, the finished line's bubble gets the
	                     // chat_you_bg background and the start-speaking tip is marked seen.
	                     textView.setBackgroundResource(R.drawable.chat_you_bg);
	                     TipPopupManager util = TipPopupManager.getInstance();
	                     util.markTipShown(TipType.START_SPEAKING);
	                     owner.startPlaying(owner.playback.index + 1);
	                 }
	                 
	        	}
	       }
    	}
        // Returning false leaves the event unconsumed, so the button's own press handling still
        // runs.
        return false;
    }
}
