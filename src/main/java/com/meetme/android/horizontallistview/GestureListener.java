/*
 * Passes each gesture callback from the detector to the HorizontalListView it holds, mostly
 * through that list's a, f, c and j methods and by reading or writing its fields directly. Down
 * and fling events return whatever the a overloads return. Scroll, tap and long-press handlers
 * call f first. Taps and long presses then use c to find the child under the touch and report that
 * child to the list's item listeners. Nothing is reported while A is true.
 */
package com.meetme.android.horizontallistview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards gesture callbacks to the HorizontalListView passed in, which each handler reads and
 * updates.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * The handlers write this list's d field and read A, p, b and C from it, so they all act on
     * this one instance.
     */
    final HorizontalListView listView;

    GestureListener(HorizontalListView listView)
    {
        this.listView = listView;
    }

    public boolean onDown(MotionEvent event)
    {
        // The detector takes this value as its handled result for the down event, so whatever a
        // returns decides it.
        return this.listView.a(event);
    }

    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
    {
        return this.listView.a(startEvent, endEvent, velocityX, velocityY);
    }

    public void onLongPress(MotionEvent event)
    {
        this.listView.f();
        // A negative index means no child is under the touch, and then nothing is reported.
        int childIndex = this.listView.c((int)event.getX(), (int)event.getY());
        if ((childIndex >= 0) && (!this.listView.A))
        {
            View child = this.listView.getChildAt(childIndex);
            // When no long-click listener is set, the long press does nothing beyond the f call.
            AdapterView.OnItemLongClickListener listener = this.listView.getOnItemLongClickListener();
            if (listener != null)
            {
                // The listener gets the child index plus p, not the raw child index.
                int position = childIndex + this.listView.p;
                // Haptic feedback only when the listener returns true to consume the long press.
                if (listener.onItemLongClick(this.listView, child, position, this.listView.b.getItemId(position)))
                    this.listView.performHapticFeedback(0);
            }
        }
    }

    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY)
    {
        HorizontalListView.access$2600(this.listView, true);
        // This runs on every scroll callback of a drag, not only the first.
        this.listView.setCurrentScrollState(h.SCROLL_STATE_TOUCH_SCROLL);
        this.listView.f();
        // d takes the cast-down value while j gets the rounded one, so a distance of 2.6 adds 2 to
        // d but passes 3 to j.
        this.listView.d += (int)distanceX;
        this.listView.j(Math.round(distanceX));
        // Requesting a layout makes the list lay out again after d has changed.
        this.listView.requestLayout();
        // Returning true marks every scroll event as consumed.
        return true;
    }

    /**
     * Returns true only after an item listener runs; the C click path still returns false.
     */
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        this.listView.f();
        AdapterView.OnItemClickListener listener = this.listView.getOnItemClickListener();
        int childIndex = this.listView.c((int)event.getX(), (int)event.getY());
        View child;
        if ((childIndex >= 0) && (!this.listView.A))
        {
            child = this.listView.getChildAt(childIndex);
            // With p = 5 and a tap on the third child (index 2), the listener gets position 7 and
            // b's id for position 7.
            int position = childIndex + this.listView.p;
            if (listener != null)
            {
                listener.onItemClick(this.listView, child, position, this.listView.b.getItemId(position));
                return true;
            }
        }
        // This is reached when no child was hit, when A is true, or when there is no item
        // listener; C then gets the click with the list itself as the view.
        if ((this.listView.C != null) && (!this.listView.A))
            this.listView.C.onClick(this.listView);
        return false;
    }
}
