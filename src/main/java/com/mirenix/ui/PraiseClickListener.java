/*
 * Handles the like button on the dialogue screen. A user with an incomplete profile gets a confirm
 * dialog. Otherwise the current dialogue from LocalCourseController is liked or un-liked through
 * DialogueManager according to its flag. A positive request id shows the fragment's shared loading
 * dialog.
 */
package com.mirenix.ui;

import android.view.View;

import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.scene.DialogueUpdate;

class PraiseClickListener implements View.OnClickListener{
	
	/**
	 * The fragment supplies the resources, the fragment manager and the loadingDialog field that
	 * this listener fills in.
	 */
	final DialogueFragment fragment;
	
	PraiseClickListener(DialogueFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// An incomplete profile gets the confirm dialog instead of a rating or progress request.
		if (AccountManager.getInstance().isProfileIncomplete()) {
			new ConfirmDialogFragment(fragment,
					fragment.getResources().getString(R.string.feel_title),
					fragment.getResources().getString(R.string.feel_content),
					fragment.getResources().getString(R.string.feel_cancel),
					fragment.getResources().getString(R.string.feel_ok),
					true).show(fragment.getFragmentManager(), "OKCancelDialog");
		}else{
			DialogueUpdate currentDialogue = LocalCourseController.getInstance().getCurrentDialogue();
			// With no current dialogue, the click does nothing.
			if (currentDialogue != null) {

				int query;
				// getFlag() is a Boolean and may be null. Null counts as false, so progress is
				// queried.
				if (currentDialogue.getFlag() != null
						&& currentDialogue.getFlag()) {
					// A dialogue whose flag is true is un-liked and any other is liked, so each
					// click toggles the like state.
					query = DialogueManager.getInstance().revokeLike(
							currentDialogue.getId());
				} else {
					query = DialogueManager.getInstance().likeDialogue(
							currentDialogue.getId());
				}

				// Negative and zero results show nothing. Only a positive result shows the loading
				// dialog.
				if (query >= 0) {
					if (query > 0) {
						// The dialog is created once and reused on later clicks.
						if (fragment.loadingDialog == null) {
							fragment.loadingDialog = LoadingDialogFragment.newInstance();
						}
						fragment.loadingDialog.show(fragment.getFragmentManager(), "DialogueFragment");
					}
				}
			}
		}
	}
	
}
