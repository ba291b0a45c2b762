/*
 * List adapter whose count and items come from the local course controller's score sheet, which is
 * fetched again on every call. Each row view is built by the supplied ItemViewProvider.
 */
package com.mirenix.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.scene.DialogueLineList;

public class DelegatingAdapter extends BaseAdapter {
	private ItemViewProvider provider;

	public DelegatingAdapter(ItemViewProvider viewProvider) {
		provider = viewProvider;
	}

	@Override
	public int getCount() {
		DialogueLineList list = LocalCourseController.getInstance().getScoreSheet();
		// A null score sheet gives a count of 0 and a null item, so the list simply shows nothing.
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		DialogueLineList list = LocalCourseController.getInstance().getScoreSheet();
		return (list == null ? null : list.getLine(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a provider, null is returned for every row.
		return provider != null ? provider.createView(position, convertView,
				parent) : null;
	}

}
