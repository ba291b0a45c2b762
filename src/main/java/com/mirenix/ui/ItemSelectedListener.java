package com.mirenix.ui;

/**
 * Reports a selection as the id of the view and the id of the chosen value.
 */
public interface ItemSelectedListener {
	/** Something is selected */
	public void onItemSelected(int viewId, long valueId);
}
