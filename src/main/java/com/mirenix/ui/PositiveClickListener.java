/*
 * Forwards a press of a ConfirmDialogFragment's positive button to its DialogCallback's
 * onPositive.
 */
package com.mirenix.ui;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener{
	final ConfirmDialogFragment dialog;
	PositiveClickListener(ConfirmDialogFragment dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
    dialog.listener.onPositive();
	}
	
}
