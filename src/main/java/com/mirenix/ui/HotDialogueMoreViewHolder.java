/*
 * Holds one row's child views so a recycled row is refilled without repeated findViewById lookups.
 */
package com.mirenix.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class HotDialogueMoreViewHolder {
	public TextView title;
	public TextView num;
	public TextView time;
	public TextView name;
	public ImageView like;
	public NetworkImageView userImg;
}
