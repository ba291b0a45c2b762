/*
 * Writes a batch of practices and users to the local database in one transaction on a background
 * thread. Only the map values are saved; the keys are not used.
 */
package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.User;

import java.util.Map;

class PracticeSaveTask extends AsyncTask<Void, Void, Void> {

	private Map<Long, Practice> practiceMap;
	private Map<Long, User> userMap;
	
	public PracticeSaveTask(Map<Long, Practice> practiceMap, Map<Long, User> userMap) {
		this.practiceMap = practiceMap;
		this.userMap = userMap;
	}
	
	@Override
	protected Void doInBackground(Void ... params) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		DaoSession session = DatabaseManager.getInstance().getDaoSession();
		db.beginTransaction();
		try {
			// Practices are saved before users. A failure at any point means neither set is
			// committed, and no event is posted on failure or on success.
			for (Map.Entry<Long, Practice> entry : practiceMap.entrySet()) {
				DaoOperations.savePractice(session, entry.getValue());
			}
			for (Map.Entry<Long, User> entry : userMap.entrySet()) {
				DaoOperations.saveUser(session, entry.getValue());
			}			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// the transaction is left unmarked and rolled back
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return null;
	}
}
