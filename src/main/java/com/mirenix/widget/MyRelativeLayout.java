package com.mirenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Consumes every BACK key event, both down and up; the listener runs once per press, on the up
 * event. The event never reaches children or default handling.
 */
public class MyRelativeLayout extends RelativeLayout
{
    private RelativeBackListener backPressListener;

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context)
    {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (backPressListener != null && event.getAction() == KeyEvent.ACTION_UP)
            {
                backPressListener.onBackPressed();
            }
            // Consumed even with no listener set, so BACK does nothing here then.
            return true;
        } else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    public void setBackPressListener(RelativeBackListener backPressListener)
    {
        this.backPressListener = backPressListener;
    }
}
