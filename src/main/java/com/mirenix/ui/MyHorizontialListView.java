/*
 * Lays out all adapter items side by side in one row and scrolls them by an offset rather than by
 * scrolling the view. onMeasure asks the adapter for every position through obtainView and sums
 * the widths into contentWidth, and onLayout then places the kept views shifted left by
 * scrollOffset. The GestureDetector turns drags into scrollItems calls and taps into item clicks,
 * and data changes post a ViewLayoutRunnable. Layout only places the views that measure collected,
 * so a measure must come before it.
 */
package com.mirenix.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row, dragged sideways with a finger (the rows of SelectLayout). Each
 * position keeps its own view, handed back to the adapter as the convert view.
 */
public class MyHorizontialListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * The index equals the position; onMeasure fills the list and trims the rest when the count
     * shrinks.
     */
    private List<View> itemViews = new ArrayList<View>();
    /**
     * Pixels the row is dragged to the left, from 0 to the part of the row that does not fit.
     */
    private int scrollOffset;
    /**
     * The summed item widths without padding, set in onMeasure and used to cap scrollOffset.
     */
    private int contentWidth;
    private GestureDetector gestureDetector;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            post(new ViewLayoutRunnable(MyHorizontialListView.this));
        }

        @Override
        public void onInvalidated() {
            post(new ViewLayoutRunnable(MyHorizontialListView.this));
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets the detector go on to report scrolls and taps.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps an enclosing list from taking the drag over.
            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is the old x minus the new x, so a drag to the left is positive; the cast
            // drops the fraction, so 3.7 becomes 3.
            scrollItems((int) distanceX);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Child i is position i, because onLayout adds the children in order; only x is
            // tested.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    performItemClick(child, i, adapter.getItemId(i));
                    return true;
                }
            }
            // A tap on the padding or past the last item is not consumed.
            return false;
        }
    };

    public MyHorizontialListView(Context context) {
        this(context, null);
    }

    public MyHorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The old views are dropped so that they are not given to the new adapter as convert
        // views.
        itemViews.clear();
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so no view is reported and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Drags the row by dx pixels (positive to the left), kept inside the row's ends.
     */
    public void scrollItems(int dx) {
        // The range is the content width minus the inner width: 900 px of items in 600 px allow 0
        // to 300, and content narrower than the view allows only 0.
        int max = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.max(0, Math.min(max, scrollOffset + dx));
        requestLayout();
    }

    private View obtainView(int position) {
        View convertView = position < itemViews.size() ? itemViews.get(position) : null;
        View view = adapter.getView(position, convertView, this);
        if (position < itemViews.size()) {
            // Whatever the adapter returns replaces the kept view, so a new view from it is used
            // from then on.
            itemViews.set(position, view);
        } else {
            itemViews.add(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = adapter == null ? 0 : adapter.getCount();
        int width = 0;
        int height = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Every position is built and measured on each pass with no limit in either direction, so
        // each item takes its natural size.
        for (int i = 0; i < count; i++) {
            View child = obtainView(i);
            child.measure(childWidthSpec, childHeightSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Going from 5 items to 3 drops the kept views for positions 3 and 4.
        while (itemViews.size() > count) {
            itemViews.remove(itemViews.size() - 1);
        }
        contentWidth = width;
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // Three 200 px items with 10 px padding on each side ask for 620 px; resolveSize lets an
        // exact or smaller parent spec win.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        removeAllViewsInLayout();
        int max = Math.max(0, contentWidth - (right - left - getPaddingLeft() - getPaddingRight()));
        // Clamped again with the final width, since a resize or a data change can shrink the
        // range.
        scrollOffset = Math.min(scrollOffset, max);
        // Padding 10 and an offset of 120 put the first item at -110.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            addViewInLayout(child, i, child.getLayoutParams(), true);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
