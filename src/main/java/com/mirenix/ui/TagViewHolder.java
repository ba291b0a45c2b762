/*
 * Holds a row's text view so TypeListAdapter can rebind recycled rows.
 */
package com.mirenix.ui;

import android.widget.TextView;

class TagViewHolder {

    public TextView textView;
}
