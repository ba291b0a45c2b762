/*
 * Transparent dialog with photograph, album and cancel buttons that does no work itself. Each
 * button posts a fixed code to the Handler passed in, and UpdateSelfInfoHandler turns 10, 11 and
 * 12 into take, pick and cancel.
 */
package com.mirenix.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

public class PhotoChoiceDialog extends Dialog {
	private Button photoButton;
	private Button albumButton;
	private Button cancelButton;
	Handler handler;

	public PhotoChoiceDialog(Context context, Handler handler) {
		super(context, R.style.TransparentDialog);
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tip_update_head);

		photoButton = (Button) findViewById(R.id.photograph);
		albumButton = (Button) findViewById(R.id.album);
		cancelButton = (Button) findViewById(R.id.cancel);
		// These codes must match the cases of whichever handler receives them, and the buttons
		// exist only after setContentView.
		photoButton.setOnClickListener(new DialogButtonClickListener(this, 10));
		albumButton.setOnClickListener(new DialogButtonClickListener(this, 11));
		cancelButton.setOnClickListener(new DialogButtonClickListener(this, 12));

	}
}
