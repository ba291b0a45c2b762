/*
 * Holder for one list row's image, title and icon views, set as the row tag.
 */
package com.mirenix.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

//用以缓存
class ViewHolder {
	public NetworkImageView image;
	public TextView title;
	public ImageView icon;
}
