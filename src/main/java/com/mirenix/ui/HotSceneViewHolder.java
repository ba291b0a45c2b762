/*
 * Caches one scene row's cover, level, title and usage-count views.
 */
package com.mirenix.ui;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class HotSceneViewHolder {
	public NetworkImageView bg;
	public TextView level;
	public TextView title;
	public TextView useNum;
}
