package com.mirenix.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.mirenix.ui.R;
import com.viewpagerindicator.UnderlinePageIndicator;

/**
 * Setting the same pager again returns early. A pager without an adapter throws
 * IllegalStateException.
 */
public class UnderlinePageIndicatorEx
        extends UnderlinePageIndicator
{
    private ViewPager viewPager;

    public UnderlinePageIndicatorEx(Context context)
    {
        // The one-argument form passes null attributes. The two-argument form supplies
        // vpiUnderlinePageIndicatorStyle as the default style.
        super(context, null);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(ViewPager viewPager)
    {
        // The same-pager check comes before the adapter check, so setting the current pager again
        // never throws.
        if (this.viewPager == viewPager)
        {
            return;
        }

        if (viewPager.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        invalidate();
        // The library's own setViewPager keeps the pager for drawing and queues the fade check with
        // post, not inline. It also takes the pager's one page-change listener slot, so callers set
        // the tab indicator's pager after this one: the tab indicator keeps the slot and forwards.
        super.setViewPager(viewPager);
    }
}
