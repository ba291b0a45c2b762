/*
 * On click, starts HotDialogueMoreActivity from the fragment's host activity with an empty extras
 * bundle; the fragment must be attached, since getActivity() supplies both context and starter.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class HotDialogueMoreClickListener implements View.OnClickListener{

	final DiscoveryFragment fragment;
	
	HotDialogueMoreClickListener(DiscoveryFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
        Intent i = new Intent(fragment.getActivity(), HotDialogueMoreActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        fragment.getActivity().startActivity(i);
	}
	
}
