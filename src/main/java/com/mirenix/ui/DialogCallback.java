/*
 * Receives which button of a ConfirmDialogFragment the user pressed.
 */
package com.mirenix.ui;

public interface DialogCallback {
	public void onPositive();
	public void onNegative();
}
