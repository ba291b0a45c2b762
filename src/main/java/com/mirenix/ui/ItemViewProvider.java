/*
 * Builds the row view for a position, possibly reusing convertView, on behalf of
 * DelegatingAdapter.
 */
package com.mirenix.ui;

import android.view.View;
import android.view.ViewGroup;

public interface ItemViewProvider {
	
	View createView(int pos, View convertView, ViewGroup parent);

}
