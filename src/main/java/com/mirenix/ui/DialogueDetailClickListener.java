/*
 * Click handler for one recommended-dialogue row that opens DetailActivity. The dialogue id goes
 * in the extras under "id", and the DetailType.DIALOGUE_ID ordinal goes under "type".
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class DialogueDetailClickListener implements View.OnClickListener{
	
	final DiscoveryFragment fragment;
	private long dialogueId;
	
	public DialogueDetailClickListener(DiscoveryFragment fragment, long dialogueId) {
		this.fragment = fragment;
		this.dialogueId = dialogueId;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(fragment.getActivity(), DetailActivity.class);
		Bundle bundle = new Bundle();
        bundle.putLong("id",dialogueId);
        // The type travels as an ordinal int, so reordering the DetailType constants changes the
        // value DetailActivity receives.
        bundle.putInt("type", DetailType.DIALOGUE_ID.ordinal());
        i.putExtras(bundle);
        fragment.getActivity().startActivity(i);
	}
	
}
