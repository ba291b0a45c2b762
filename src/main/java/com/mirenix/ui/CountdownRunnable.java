/*
 * Runs every 100 ms on the record layout's handler and drives that layout from the time since its
 * own first run. For the first 55 seconds, while the layout status is 0, it picks the microphone
 * image from the recording amplitude. After that it shows the countdown with the seconds left to
 * 60, and once the count goes below zero it notifies the layout's listeners one time. Polling ends
 * on that finish or on the layout's stopRequested, and the layout's task and handler references
 * are then cleared.
 */
package com.mirenix.ui;

import android.view.View;

import java.util.Date;

import com.minelor.trump.manager.LocalCourseController;

class CountdownRunnable implements Runnable {
    private Date startDate;
    private long elapsedMillis;
    private int secondsLeft;
    final RecordTopLayout topLayout;
    private Boolean finished;

    CountdownRunnable(RecordTopLayout topLayout) {
        this.topLayout = topLayout;
        finished = false;
    }

    @Override
    public void run() {
        // The clock starts on the first run, not at construction.
        if (startDate == null) {
            startDate = new Date();
        }
        Date now = new Date();
        elapsedMillis = now.getTime() - startDate.getTime() ;

        if( elapsedMillis > 55000){
            topLayout.countdownLayout.setVisibility(View.VISIBLE);
            // For example, 57400 ms elapsed gives 60 - 57 = 3. From 61000 ms the value is
            // negative, so it is clamped to 0 and the countdown finishes.
            secondsLeft = (int)(60 - elapsedMillis/1000L);
            if (secondsLeft < 0) {
                secondsLeft = 0;
                if (!finished) {
                    topLayout.notifyListeners();
                    finished = true;
                }
            }
            topLayout.countdownText.setText(String.valueOf(secondsLeft));
        } else
        {
            if(topLayout.status == 0) {
                int amp = LocalCourseController.getInstance().getAmplitude();
                // Scales the amplitude in steps of 16384/10; 8000 gives 80000/16384 = 4. Levels
                // above 6 are capped at icon index 6.
                int level = (amp * 10) / (16384);
                int iconIndex = 6;
                if (level <= iconIndex) {
                    iconIndex = level;
                }
                topLayout.startImage.setImageResource(RecordTopLayout.microphoneIcons[iconIndex]);
            }
        }
        // Keeps polling every 100 ms until a stop is requested or the countdown has finished.
        if (!topLayout.stopRequested && !finished) {
            topLayout.handler.postDelayed(this,100);
        } else {
            topLayout.handler.removeCallbacks(topLayout.countdownTask);
            topLayout.countdownTask = null;
            topLayout.handler = null;
        }
    }
}
