/*
 * Adds a single Delete entry to the long-press menu of the local course list.
 */
package com.mirenix.ui;

import android.view.ContextMenu;
import android.view.View;

/**
 * 本地课程列表长按操作的ContextMenu
 */
class CourseContextMenuListener implements View.OnCreateContextMenuListener {

	final MyCourseFragment owner;

	CourseContextMenuListener(MyCourseFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item id 101 is the value MyCourseFragment.onContextItemSelected matches to remove the
		// pressed course.
		menu.add(0, 101, 0,
				owner.getActivity().getResources()
						.getString(R.string.delete));
	}
	
}
