package com.meetme.android.horizontallistview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards gesture callbacks to the HorizontalListView passed in, which each handler reads and
 * updates.
 */
class d extends GestureDetector.SimpleOnGestureListener
{
    final HorizontalListView a;

    d(HorizontalListView listView)
    {
        this.a = listView;
    }

    public boolean onDown(MotionEvent event)
    {
        return this.a.a(event);
    }

    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
    {
        return this.a.a(startEvent, endEvent, velocityX, velocityY);
    }

    public void onLongPress(MotionEvent event)
    {
        this.a.f();
        // A negative index means no child is under the touch, and then nothing is reported.
        int i = this.a.c((int)event.getX(), (int)event.getY());
        if ((i >= 0) && (!this.a.A))
        {
            View child = this.a.getChildAt(i);
            AdapterView.OnItemLongClickListener listener = this.a.getOnItemLongClickListener();
            if (listener != null)
            {
                // The listener gets the child index plus p, not the raw child index.
                int j = i + this.a.p;
                // Haptic feedback only when the listener returns true to consume the long press.
                if (listener.onItemLongClick(this.a, child, j, this.a.b.getItemId(j)))
                    this.a.performHapticFeedback(0);
            }
        }
    }

    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY)
    {
        HorizontalListView.access$2600(this.a, true);
        this.a.setCurrentScrollState(h.SCROLL_STATE_TOUCH_SCROLL);
        this.a.f();
        // d takes the cast-down value while j gets the rounded one, so a distance of 2.6 adds 2 to
        // d but passes 3 to j.
        this.a.d += (int)distanceX;
        int i = Math.round(distanceX);
        this.a.j(i);
        this.a.requestLayout();
        return true;
    }

    /**
     * Returns true only after an item listener runs; the C click path still returns false.
     */
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        this.a.f();
        AdapterView.OnItemClickListener listener = this.a.getOnItemClickListener();
        int i = this.a.c((int)event.getX(), (int)event.getY());
        View child;
        if ((i >= 0) && (!this.a.A))
        {
            child = this.a.getChildAt(i);
            int j = i + this.a.p;
            if (listener != null)
            {
                listener.onItemClick(this.a, child, j, this.a.b.getItemId(j));
                return true;
            }
        }
        if ((this.a.C != null) && (!this.a.A))
            this.a.C.onClick(this.a);
        return false;
    }
}
