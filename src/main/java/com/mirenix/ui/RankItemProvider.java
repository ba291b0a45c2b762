/*
 * Builds the row view for one rank position on behalf of RankAdapter.
 */
package com.mirenix.ui;

import android.view.View;
import android.view.ViewGroup;

public interface RankItemProvider {
	public View getRankView(int position, View convertView, ViewGroup parent);
}
