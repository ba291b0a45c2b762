/*
 * Forwards a click on the navigation list to the fragment's selectItem with the clicked position;
 * the view and id are ignored.
 */
package com.mirenix.ui;

import android.view.View;
import android.widget.AdapterView;

class NavigationItemClickListener implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    NavigationItemClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        fragment.selectItem(position);
    }

}
