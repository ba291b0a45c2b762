/*
 * Saves any non-null mix of a practice, a dialogue update and a scene update to the local database
 * in one background transaction. dataId is given to both the dialogue save and the scene save.
 */
package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Practice;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;

class PracticeStoreTask extends AsyncTask<Void, Void, Void> {
	private Practice practice;
	private DialogueUpdate dialogue;
	private SceneUpdate scene;
	private long dataId;
	
	public PracticeStoreTask(
			Practice practice,
			DialogueUpdate dialogue,
			SceneUpdate scene,
			long dataId) {
		this.practice = practice;
		this.dialogue = dialogue;
		this.scene = scene;		
		this.dataId = dataId;
	}
	
	@Override
	protected Void doInBackground(Void ... params) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		DaoSession session = DatabaseManager.getInstance().getDaoSession();
		db.beginTransaction();
		try {
			if (practice != null) {
				DaoOperations.savePractice(session, practice);
			}
			if (dialogue != null) {
				DaoOperations.saveDialogue(session, dialogue, dataId);
			}
			if (scene != null) {
				DaoOperations.saveScene(session, scene, dataId);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally { 
			db.endTransaction();
		}
		return null;
	}
}
