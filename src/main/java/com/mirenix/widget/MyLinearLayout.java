/*
 * A LinearLayout that swallows the BACK key and hands each press to an optional listener; all
 * other keys go through normal dispatch.
 */
package com.mirenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout
{
    private LinearBackListener backPressListener;

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MyLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyLinearLayout(Context context)
    {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Both the key down and the key up arrive here; one press runs the listener once.
            if (backPressListener != null && event.getAction() == KeyEvent.ACTION_UP)
            {
                backPressListener.onBackPressed();
            }
            // Returning true for both down and up consumes BACK even with no listener set, so
            // children and default back handling never receive it.
            return true;
        } else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    public void setBackPressListener(LinearBackListener backPressListener)
    {
        // Passing null disables the callback, but BACK is still consumed.
        this.backPressListener = backPressListener;
    }
}
