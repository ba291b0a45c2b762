/*
 * Orders local courses so the most recently practiced comes first, by comparing the second
 * course's last practice time against the first's.
 */
package com.minelor.trump.manager;

import com.minelor.trump.model.LocalCourse;

import java.util.Comparator;

class LocalCourseComparator implements Comparator<LocalCourse> {
	public int compareByTime(LocalCourse course1, LocalCourse course2) {
		return course2.getLastPracticeTime().compareTo(course1.getLastPracticeTime());
	}

	@Override
	public int compare(LocalCourse course1, LocalCourse course2) {
		return compareByTime(course1, course2);
	}
}
