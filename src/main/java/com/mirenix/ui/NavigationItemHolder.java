/*
 * Holds one navigation row's views: header rows fill text and avatar, and the other rows fill text
 * and icon.
 */
package com.mirenix.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class NavigationItemHolder {
	public TextView text;
	public ImageView icon;
	public NetworkImageView avatar;
}
