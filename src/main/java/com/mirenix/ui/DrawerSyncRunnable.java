/*
 * When run, resyncs the fragment's drawer toggle indicator with the drawer's current open or
 * closed state.
 */
package com.mirenix.ui;

class DrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerSyncRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
