/*
 * Forwards a press of a ConfirmDialogFragment's negative button to its DialogCallback's
 * onNegative.
 */
package com.mirenix.ui;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener{

	final ConfirmDialogFragment dialog;
	NegativeClickListener(ConfirmDialogFragment dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		dialog.listener.onNegative();
	}

}
