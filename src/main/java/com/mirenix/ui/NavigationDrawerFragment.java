/*
 * Builds the drawer list and ties it to MainActivity's DrawerLayout through
 * NavigationDrawerToggle. The activity must call setUp before the drawer is used, because
 * drawerLayout and drawerToggle stay null until then, and onConfigurationChanged and
 * onOptionsItemSelected call the toggle. Row clicks reach selectItem through
 * NavigationItemClickListener, and a UsersChangedEvent from the EventBus redraws the list.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minelor.trump.protocol.UsersChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Navigation drawer of MainActivity. Row 0 is the signed-in user and opens the self-info screen,
 * row 1 is the home page, row 2 opens the settings.
 */
public class NavigationDrawerFragment extends Fragment {
	NavigationDrawerToggle drawerToggle;
	/**
	 * Whether the user has opened the drawer once; until then it opens by itself on start.
	 */
	boolean userLearnedDrawer;

	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private View fragmentContainerView;
	private NavigationListAdapter listAdapter;

	/**
	 * Set when the fragment is re-created from saved state, which keeps setUp from opening the
	 * drawer again.
	 */
	private boolean fromSavedInstanceState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A missing key reads as false, so on a first install setUp opens the drawer.
		userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

		if (savedInstanceState != null) {
			fromSavedInstanceState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The toggle's home button reaches onOptionsItemSelected only with an options menu.
		setHasOptionsMenu(true);
		// Paired with onDestroy; onCreateView has already run at this point, so listAdapter exists
		// when the first event arrives.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is the ListView itself, which is returned as the fragment's view.
		drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerListView.setOnItemClickListener(new NavigationItemClickListener(this));
		listAdapter = new NavigationListAdapter(getActivity(), getResources().getStringArray(R.array.navigation_title));
		drawerListView.setAdapter(listAdapter);
		return drawerListView;
	}

	/**
	 * Called by the activity once its layout is set; fragmentId is this fragment's view in
	 * drawerLayout.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Looked up in the activity, so the fragment must be attached and its view already in the
		// layout.
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout, R.drawable.ic_drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		// A user who never opened the drawer sees it open on the first start.
		if (!userLearnedDrawer && !fromSavedInstanceState) {
			// For example, the very first launch opens the drawer, but a rotation does not.
			drawerLayout.openDrawer(fragmentContainerView);
		}

		drawerLayout.post(new DrawerSyncRunnable(this));
		// As the drawer's listener, the toggle learns of every open and close.
		drawerLayout.setDrawerListener(drawerToggle);
	}

	void selectItem(int position) {
		// A click before setUp finds drawerLayout null and skips the close.
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
		// Row 1 is the home page, which the activity already shows; the other rows open their
		// screens above it.
		if (position == 0) {
			startActivity(new Intent(getActivity(), UpdateSelfInfoAcitvity.class));
		} else if (position == 2) {
			startActivity(new Intent(getActivity(), SetupActivity.class));
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Posted when the signed-in user's data changed; the header row shows it again.
	 */
	public void onEventMainThread(UsersChangedEvent body) {
		// The ids in the event are not read; the whole list is redrawn.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button to open or close the drawer, and other items get the
		// default handling.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
