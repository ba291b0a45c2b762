/*
 * Feeds a pager where position 0 shows a course fragment and every other position shows the single
 * discovery fragment. Each is built on first request and then cached. Titles live in a static
 * array that each constructor call replaces, and the page count and page titles both read it.
 * setPrimaryItem fills the cache with fragments the pager brought back without calling getItem.
 */
package com.mirenix.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    protected static String[] titles;

    private MyCourseFragment courseFragment;
    private DiscoveryFragment discoveryFragment;

    public MainPagerAdapter(FragmentManager fm, String[] titles)
    {
        super(fm);

        MainPagerAdapter.titles = titles;
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (position == 0)
        {
            if (courseFragment == null)
            {
                courseFragment = MyCourseFragment.newInstance(titles[position % titles.length]);
            }

            return courseFragment;
        }
        else
        {
            if (discoveryFragment == null)
            {
                discoveryFragment = DiscoveryFragment.newInstance(titles[position % titles.length]);
            }

            return discoveryFragment;
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager treat every page as changed on each notifyDataSetChanged
        // and re-add it.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles[position % titles.length];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // After re-creation the fragment manager can restore pages without calling getItem, so the
        // cache is filled from the page the pager reports as current.
        if (position == 0)
        {
            if (courseFragment == null)
            {
                courseFragment = (MyCourseFragment) object;
            }
        }
        else if (discoveryFragment == null)
        {
            discoveryFragment = (DiscoveryFragment) object;
        }
    }
}
