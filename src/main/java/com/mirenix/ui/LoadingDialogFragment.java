/*
 * Shows a loading dialog that cannot be cancelled, with no title and a transparent background. It
 * holds the dialog_loading layout, centred at a fixed 195 by 127 dp.
 */
package com.mirenix.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mirenix.utils.UiUtils;

public class LoadingDialogFragment extends DialogFragment {
	public static LoadingDialogFragment newInstance() {
		return new LoadingDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Neither the back key nor a touch outside closes it, so whoever shows it must also
		// dismiss it.
		setCancelable(false);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title and window background are removed here as well as through the style, so only
		// the inflated layout is visible.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_loading, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		// The size is set in onResume, once the dialog window exists, and converted from dp so it
		// keeps the same physical size on any screen density.
		window.setLayout(UiUtils.dpToPx(getActivity(), 195.0F), UiUtils.dpToPx(getActivity(), 127.0F));
		window.setGravity(Gravity.CENTER);	
	}
	
	/**
	 * Instances are created through newInstance. Public, so the system can re-create a dialog
	 * that was showing when the activity is re-created.
	 */
	public LoadingDialogFragment() {
	}
}
