/*
 * Entry points that wrap a new save or load AsyncTask around the given maps or id sets and start
 * it. Results of a load arrive as a PracticeUserMapResponse event.
 */
package com.minelor.trump.api;

import com.minelor.trump.model.Practice;
import com.minelor.trump.model.User;

import java.util.Map;
import java.util.Set;

public class PracticeTaskLauncher {
	public static void savePracticesAndUsers(
			Map<Long, Practice> practiceMap, 
			Map<Long, User> userMap) {
		PracticeSaveTask task = new PracticeSaveTask(practiceMap, userMap);
		task.execute();
	}
	
	public static void loadPracticesAndUsers(
			Set<Long> practiceIds, 
			Set<Long> userIds) {
		PracticeLoadTask task = new PracticeLoadTask(practiceIds, userIds);
		task.execute();
	}
}
