package com.mirenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mirenix.ui.AppTestRunner;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home and detail screens wire a pager, a tab indicator and this underline in the same order. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class UnderlinePageIndicatorExTest {

    @Test
    public void pageChangesReachTheTabsTheUnderlineAndItsListener() {
        Context context = RuntimeEnvironment.getApplication();
        UnderlinePageIndicatorEx underline = new UnderlinePageIndicatorEx(context);
        try {
            underline.setViewPager(new ViewPager(context));
            fail("a pager without adapter is refused");
        } catch (IllegalStateException expected) {
        }

        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
            @Override public CharSequence getPageTitle(int position) { return "p" + position; }
        });
        TabPageIndicator tabs = new TabPageIndicator(context);
        underline.setViewPager(pager);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(underline);
        final int[] selected = { -1 };
        underline.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { selected[0] = position; }
        });

        underline.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected[0]);
        assertTrue(((ViewGroup) tabs.getChildAt(0)).getChildAt(2).isSelected());
    }
}
