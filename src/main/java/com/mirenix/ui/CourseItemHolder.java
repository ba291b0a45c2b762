/*
 * Caches one course row's child views; CourseListAdapter stores it as the row view's tag.
 */
package com.mirenix.ui;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class CourseItemHolder {
	public NetworkImageView image;
	public TextView title;
	public TextView time;
	public TextView level;
	public TextView complete;
}
