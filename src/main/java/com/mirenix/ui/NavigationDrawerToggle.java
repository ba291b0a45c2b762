/*
 * Drawer toggle for the navigation fragment that invalidates the host activity's options menu each
 * time the drawer opens or closes. The first opening also sets the fragment's userLearnedDrawer
 * flag and stores it in default shared preferences under navigation_drawer_learned. Both callbacks
 * act only while the fragment is added, because getActivity has no host activity otherwise.
 */
package com.mirenix.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The super call runs first, so the toggle's own state updates even when the fragment is
        // detached.
        if (fragment.isAdded()) {
            fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        if (fragment.isAdded()) {
            if (!fragment.userLearnedDrawer) {
                // Remember that the drawer has been opened once.
                fragment.userLearnedDrawer = true;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                // apply writes in the background; the in-memory flag set above already prevents a
                // second write from this fragment.
                sp.edit().putBoolean("navigation_drawer_learned", true).apply();
            }
            fragment.getActivity().supportInvalidateOptionsMenu(); // calls
                                                                   // onPrepareOptionsMenu()
        }
    }

}
