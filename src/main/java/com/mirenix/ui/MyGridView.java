/*
 * Lets a grid grow to its full height inside a scrolling parent by replacing the height spec in
 * onMeasure; GridView does all the rest of the measuring.
 */
package com.mirenix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that does not scroll: it takes the height of all its rows, so it can sit inside a list
 * row (the hot scenes of the discovery page).
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height a measure spec can carry, so every row is measured and shown.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // AT_MOST with that size lets GridView grow to the total height of its rows, and the shift
        // by 2 keeps the size within the 30 bits a spec has beside its mode bits. The width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
