package com.mirenix.ui;

/**
 * Reports a selection as the index of the line and the id of its role.
 */
public interface ItemSelectedListener {
	/** Something is selected */
	public void onItemSelected(int index, long roleId);
}
