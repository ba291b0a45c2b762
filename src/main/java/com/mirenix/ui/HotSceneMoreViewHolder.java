/*
 * Plain holder for the six views of one hot-scene row, filled in HotSceneMoreAdapter.getView and
 * read back from the row's tag.
 */
package com.mirenix.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 热门场景列表项的界面缓存
 */
class HotSceneMoreViewHolder {
	/**
	 * Views of one row, looked up once at inflate and kept in the row's tag.
	 */
	public NetworkImageView image;
	public ImageView addButton;
	public TextView title;
	public TextView time;
	public TextView num;
	public TextView level;

}
