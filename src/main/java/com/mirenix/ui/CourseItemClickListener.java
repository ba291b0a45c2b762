/*
 * Opens DetailActivity for the tapped local course and passes its scene id and the LOCAL_COURSE_ID
 * detail type in the intent extras.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.model.LocalCourse;

/**
 * 监听本地课程列表的点击事件，显示课程详情
 */
class CourseItemClickListener implements AdapterView.OnItemClickListener {
	final MyCourseFragment owner;
	
	CourseItemClickListener(MyCourseFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list position is used directly as the controller's course index, so the rows must
		// follow the controller's order.
		LocalCourse course = LocalCourseController.getInstance().getCourseAt(position);
		assert (course != null);
		Intent i = new Intent(owner.getActivity(), DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", course.getSceneId());
		// The type travels as the enum ordinal, so reordering DetailType changes what the receiver
		// reads.
		bundle.putInt("type", DetailType.LOCAL_COURSE_ID.ordinal());
		i.putExtras(bundle);
		owner.getActivity().startActivity(i);
	}
}
