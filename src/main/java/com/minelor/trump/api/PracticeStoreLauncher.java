/*
 * Starts a fresh PracticeStoreTask per call, since an AsyncTask instance can be executed only
 * once; the dialogue id is passed on as the task's dataId.
 */
package com.minelor.trump.api;

import com.minelor.trump.model.Practice;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;

public class PracticeStoreLauncher {
	public static void storePractice(
			Practice practice,
			DialogueUpdate dialogue,
			SceneUpdate scene,
			long dialogueId) {
		PracticeStoreTask task = new PracticeStoreTask(practice, dialogue, scene, dialogueId);
		task.execute();
	}	
}
