/*
 * Sets the layout, wires NavigationDrawerFragment to the DrawerLayout, then puts HomeFragment in
 * the container on a fresh start; onPause and onResume only report the session to MobclickAgent.
 */
package com.mirenix.ui;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Main screen: HomeFragment (my courses and discovery) in the content area and the navigation
 * drawer on the left.
 */
public class MainActivity extends ActionBarActivity {
	private NavigationDrawerFragment navigationDrawerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The drawer fragment comes from activity_main, so it exists once setContentView returns;
		// setUp needs the drawer_layout view from the same layout.
		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// After recreation the fragment manager restores HomeFragment itself.
		if (savedInstanceState == null) {
			// It is a replace, not an add, so the container holds only this fragment.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
