/*
 * Scroll listener for a DialogueFragment list that hides dictionary tip popups (TipType.DICT) as
 * soon as the user starts dragging.
 */
package com.mirenix.ui;

import android.widget.AbsListView;

import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;

class DictScrollListener implements AbsListView.OnScrollListener{

	final DialogueFragment fragment;
	
	DictScrollListener(DialogueFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//NOP
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
        // Only the start of a finger drag dismisses the tips. Flinging and idle states leave any
        // shown popup in place.
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        	//hide popup
        	TipPopupManager.getInstance().dismissTips(new TipType[]{TipType.DICT});
          break;
        default:
          break;
		}
	}
	
}
