/*
 * Overlay shown while recording. show() resets it to the level icon and hides the countdown.
 * setImg switches between the recording look and the cancel look and remembers the status that
 * getStatus reports. startCountdown drives CountdownRunnable on a new Handler bound to the calling
 * thread's looper until requestStop sets stopRequested. The completion listeners live in a static
 * list shared by every instance, so a registration outlives any one view until removeListener is
 * called.
 */
package com.mirenix.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar above my line while I hold the record button: a microphone level, a hint, and in the
 * last seconds a countdown to the 60 s limit, when the listeners hear onComplete. Status 0 keeps
 * the take on release, status 1 (after a long drag) drops it.
 */
public class RecordTopLayout extends LinearLayout {

    /**
     * Microphone levels 0 to 6.
     */
    static int[] microphoneIcons = new int[] { R.drawable.record_mic_level_0, R.drawable.record_mic_level_1,
            R.drawable.record_mic_level_2, R.drawable.record_mic_level_3, R.drawable.record_mic_level_4,
            R.drawable.record_mic_level_5, R.drawable.record_mic_level_6 };

    /**
     * Static and shared by every instance. addListener skips duplicates, so registering the same
     * fragment twice still gives only one onComplete.
     */
    private static List<CompleteCallback> listeners = new ArrayList<CompleteCallback>();

    View countdownLayout;
    TextView countdownText;
    ImageView startImage;
    private TextView hintText;
    /**
     * Holds 0 or 1 as set by setImg. show() resets it to 0.
     */
    int status;
    boolean stopRequested;
    Handler handler;
    Runnable countdownTask;

    public RecordTopLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_record_top, this);
        startImage = (ImageView) findViewById(R.id.record_top_image);
        hintText = (TextView) findViewById(R.id.record_top_text);
        countdownLayout = findViewById(R.id.record_countdown);
        countdownText = (TextView) findViewById(R.id.record_countdown_text);
        setVisibility(View.GONE);
    }

    static void addListener(CompleteCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    static void removeListener(CompleteCallback listener) {
        listeners.remove(listener);
    }

    final void notifyListeners() {
        // Iterates over a copy, so a listener may remove itself inside onComplete without breaking
        // the loop.
        for (CompleteCallback listener : new ArrayList<CompleteCallback>(listeners)) {
            listener.onComplete();
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * 0: the level icon and the slide-to-cancel hint; 1: the cancel icon and the release hint.
     */
    public void setImg(int status) {
        this.status = status;
        if (status == 1) {
            startImage.setImageResource(R.drawable.record_cancel);
            hintText.setText(R.string.record_release_to_cancel);
        } else {
            startImage.setImageResource(microphoneIcons[0]);
            hintText.setText(R.string.record_slide_to_cancel);
        }
    }

    public void show() {
        setImg(0);
        countdownLayout.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Starts the 100 ms ticks of CountdownRunnable; requestStop ends them.
     */
    public void startCountdown() {
        // Cancels a countdown still queued from an earlier start, so two runnables never tick at
        // the same time.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        // Reset before posting. Otherwise a stop requested during the previous take would end the
        // new countdown at once.
        stopRequested = false;
        handler = new Handler();
        countdownTask = new CountdownRunnable(this);
        handler.post(countdownTask);
    }

    public void requestStop() {
        stopRequested = true;
    }
}
