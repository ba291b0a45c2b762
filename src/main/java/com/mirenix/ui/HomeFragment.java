/*
 * Builds the home screen's tab pager: onCreateView inflates the layout once and keeps it in
 * rootView, then setupPager attaches a new MainPagerAdapter on the child fragment manager and
 * links the tab and underline indicators to the pager.
 */
package com.mirenix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirenix.utils.UnderlinePageIndicatorEx;
import com.viewpagerindicator.TabPageIndicator;

public class HomeFragment extends Fragment {
	
	private MainPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;
	
	private View rootView;

	private void setupPager() {
		// This runs on every onCreateView, so a reused rootView gets a fresh adapter each time;
		// the child fragment manager keeps the pages owned by this fragment.
		pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.home_title));
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(3);
		
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tab_indicator);
		underlineIndicator = (UnderlinePageIndicatorEx) rootView.findViewById(R.id.underline_indicator);
		underlineIndicator.setViewPager(viewPager);
		tabIndicator.setViewPager(viewPager);
		underlineIndicator.setFades(false);
		tabIndicator.setOnPageChangeListener(underlineIndicator);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// The view is inflated without a parent, so the root's layout params are not taken
			// from container.
			rootView = inflater.inflate(R.layout.fragment_home, null);
		}
		
		setupPager();
		
		return rootView;
	}
}
