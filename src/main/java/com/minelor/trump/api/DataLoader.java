/*
 * Static entry points that start background tasks to read and write a user's stored data. Both
 * return at once and hand back nothing; loading reports through an event, and saving reports
 * nothing from here.
 */
package com.minelor.trump.api;

import java.util.Map;

import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.SceneUpdate;

public class DataLoader {
	/**
	 * Loads the resources with these ids and what they list from the database; the result comes as a
	 * CourseBundleResponse.
	 */
	public static void loadByIds(long userId, long... resourceIds) {
		// Each id is boxed because the task's execute takes Long varargs; an empty call still
		// starts a task, with no ids.
		Long[] ids = new Long[resourceIds.length];
		for (int i = 0; i < resourceIds.length; i++) {
			ids[i] = resourceIds[i];
		}
		new ResourceLoadTask(userId).execute(ids);
	}

	/**
	 * Saves what is given into the database; null maps are skipped.
	 */
	public static void saveAll(long userId, Map<Long, ResourceMerger> resources, Map<Long, SceneUpdate> scenes,
			Map<Long, DialogueUpdate> dialogues, Map<Long, User> users, Map<Long, Tag> tags) {
		// The maps are handed to the task without copying, so changing them after this call can
		// change what gets saved.
		new MapSaveTask(userId, resources, scenes, dialogues, users, tags).execute();
	}
}
