/*
 * Keeps the six child views of one hot-dialogue row; HotDialogueAdapter stores it as the row's tag
 * and reuses it.
 */
package com.mirenix.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 热门对话viewholder
 */
class HotDialogueViewHolder {
	public TextView title;
	public TextView num;
	public TextView time;
	public TextView name;
	public ImageView like;
	public NetworkImageView userImg;
}
