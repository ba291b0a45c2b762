/*
 * Click handler for the hot-scene "more" title and icon that starts HotSceneMoreActivity from the
 * fragment's activity, passing an empty extras bundle.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class HotSceneMoreClickListener implements View.OnClickListener{

	final DiscoveryFragment fragment;
	
	HotSceneMoreClickListener(DiscoveryFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
        Intent i = new Intent(fragment.getActivity(), HotSceneMoreActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        fragment.getActivity().startActivity(i);
	}
	
}
