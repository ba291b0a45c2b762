/*
 * Starts a new SaveSessionTask for a user with its OAuth2 data, or a new LoadUserAuthTask given
 * the user id as its execute argument.
 */
package com.minelor.trump.api;

import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;

public class UserTaskLauncher {
	public static void launchSaveTask(User user, OAuth2 oauth2) {
		SaveSessionTask task = new SaveSessionTask(user, oauth2);
		task.execute();
	}
	
	public static void launchLoadTask(Long userId) {
		LoadUserAuthTask task = new LoadUserAuthTask();
		task.execute(userId);
	}
}
