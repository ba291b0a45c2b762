/*
 * Handles a tap on a course's add button. If the controller has no local course with this id, it
 * marks the button done, adds the course and shows a confirmation toast.
 */
package com.mirenix.ui;

import android.view.View;

import com.mirenix.utils.ToastHelper;
import com.minelor.trump.manager.LocalCourseController;

/**
 * 监听添加课程按钮的点击事件，把课程加入本地课程
 */
class AddCourseClickListener implements View.OnClickListener {
	final HotSceneMoreAdapter adapter;

	public AddCourseClickListener(HotSceneMoreAdapter adapter, long id) {
		this.adapter = adapter;
		courseId = id;
	}

	@Override
	public void onClick(View v) {

		if(!LocalCourseController.getInstance().hasLocalCourse(courseId)){
			v.setBackgroundResource(R.drawable.ico_add_done);
			// The adapter's notifyBlocked flag is set only for the duration of the addCourse call
			// and cleared straight after it.
			adapter.notifyBlocked = true;
			LocalCourseController.getInstance().addCourse(courseId);
			adapter.notifyBlocked = false;
			ToastHelper.getInstance().showShort(adapter.context.getString(R.string.course_added));
		}
	}
	
	private long courseId;
}
