/*
 * Each listener is built for one line with its index and role fixed, and a click passes them
 * unchanged to the ItemSelectedListener.
 */
package com.mirenix.ui;

import android.view.View;

/**
 * A click on a line of the dialogue or practice list: hands the line's index and role to the
 * fragment's onItemSelected.
 */
class ItemClickListener implements View.OnClickListener {

    final ItemSelectedListener listener;
    private int index;
    private long roleId;

    /**
     * roleId arrives boxed and is unboxed into the long field, so a null role throws here, when
     * the listener is built.
     */
    ItemClickListener(ItemSelectedListener listener, int index, Long roleId) {
        this.listener = listener;
        this.index = index;
        this.roleId = roleId;
    }

    @Override
    public void onClick(View v) {
        listener.onItemSelected(index, roleId);
    }
}
