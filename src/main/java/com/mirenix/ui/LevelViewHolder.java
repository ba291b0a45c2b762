/*
 * Holds a row's text view so OptionAdapter can rebind recycled rows.
 */
package com.mirenix.ui;

import android.widget.TextView;

class LevelViewHolder {
    public TextView textView;
}
