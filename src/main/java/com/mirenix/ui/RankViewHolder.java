/*
 * Plain holder of one rank row's views. It has no logic of its own.
 */
package com.mirenix.ui;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Maintain info for a rank.
 */
class RankViewHolder {

    /**
     * Views of one rank row. time shows the like count, not a time.
     */
    public TextView title;
    public TextView time;
    public TextView score;
    public NetworkImageView userImg;
    public TextView praiseSort;

}
