/*
 * Shows a confirmation dialog built from a title, a message and up to two button labels, and
 * reports the user's choice to a DialogCallback through PositiveClickListener and
 * NegativeClickListener. The constructor stores the texts and onCreateDialog reads them. A null or
 * empty text leaves its part out of the dialog. A copy made with the no-arg constructor has no
 * listener, and onCreate dismisses it.
 */
package com.mirenix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

/**
 * 弹出信息确认界面的Fragment
 *
 */
public class ConfirmDialogFragment extends DialogFragment{
	/**
	 * Package-visible so that the button listeners can call onPositive or onNegative on it.
	 */
	DialogCallback listener;
	private  boolean cancelable = true;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	
	
	  public ConfirmDialogFragment(DialogCallback listener, String title, String message,
				String negativeText, String positiveText, boolean cancelable) {
		this.listener = listener;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.cancelable = cancelable;
		
	}
	
	/**
	 * For the system, which re-creates a dialog that was showing when its activity is re-created.
	 * The listener and texts went with the screen that asked, so onCreate dismisses such a copy.
	 */
	public ConfirmDialogFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			dismiss();
		}
	}
	
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (message != null && !"".equals(message))
		    builder.setMessage(message);
        if(title != null && !"".equals(title))
        	builder.setTitle(title);
        if (positiveText != null && !"".equals(positiveText))
	    	 builder.setPositiveButton(positiveText, new PositiveClickListener(this));
	   	if (negativeText != null && !"".equals(negativeText))
	    	 builder.setNegativeButton(negativeText, new NegativeClickListener(this));
	    AlertDialog alertDialog = builder.show();
	    if(title != null && !"".equals(title)){
		   	// Recolours the title text and the divider under it by looking up framework view ids.
		   	// If either view is absent, getIdentifier gives 0, findViewById returns null, and the
		   	// resulting exception is caught, so the default styling stays.
		   	try {
		   		Resources resources = getResources();
		   		int titleColor = resources.getColor(R.color.actionbar_bg);
		   		int titleId = resources.getIdentifier("alertTitle", "id", "android");
		   		
		   		TextView dialogTitle = (TextView) alertDialog.getWindow().getDecorView().findViewById(titleId);
		   		dialogTitle.setTextColor(titleColor);
		   		int dividerId = resources.getIdentifier("titleDivider", "id", "android");
		   		View divider = alertDialog.getWindow().getDecorView().findViewById(dividerId);
		   						divider.setBackgroundColor(titleColor);
		   		}catch(Exception ee){
		   		}
	    }
	    // The cancelable flag only decides whether a touch outside the dialog closes it.
	    alertDialog.setCanceledOnTouchOutside(cancelable);
	    return alertDialog;
	  }

}
