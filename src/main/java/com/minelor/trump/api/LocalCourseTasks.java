/*
 * Runs a course save or delete on an AsyncTask, each in its own transaction; the caller gets no
 * result.
 */
package com.minelor.trump.api;

import com.minelor.trump.model.LocalCourse;

public class LocalCourseTasks {

	public static void saveLocalCourseAsync(LocalCourse course) {
		new SaveLocalCourseTask(course).execute();
	}

	public static void deleteLocalCourseAsync(LocalCourse berry) {
		new DeleteLocalCourseTask(berry).execute();
	}
}
