/*
 * Supplies five pages to the lead pager: LeadPageFragments for positions 0 to 3 and a FeelFragment
 * for the last one. Each fragment is created once on demand and cached. setPrimaryItem also fills
 * empty cache slots with fragments the pager hands back.
 */
package com.mirenix.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;

/**
 * 引导页的适配器
 *
 */
public class LeadPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    public LeadPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getIconResId(int position) {
    	// Every page uses the same indicator icon.
    	return R.drawable.perm_group;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions outside 0 to 4 return null.
        if (position < pageCount && position >= 0) {
        	if (position == pageCount - 1) {
        		if (lastPage == null) {
        			lastPage = FeelFragment.newInstance();
        		}
        		fragment = lastPage;
        	} else {
        		if (pages[position] == null) {
        			pages[position] = LeadPageFragment.newInstance(position);
        		}
        		fragment = pages[position];
        	}
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	// Only empty slots are filled, so a fragment already cached is never replaced.
    	if (position == pageCount - 1) {
    		if (lastPage == null) {
    			lastPage = (FeelFragment) object;
    		}
    	} else if (position < pageCount - 1 && pages[position] == null) {
    		pages[position] = (LeadPageFragment) object;
    	}
    }

    private int pageCount = 5;
    private LeadPageFragment[] pages = new LeadPageFragment[4];
    private FeelFragment lastPage;
}
