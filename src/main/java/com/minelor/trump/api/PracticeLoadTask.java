/*
 * Reads practices and users from the local database on a background thread and posts them together
 * as one PracticeUserMapResponse. Practices are looked up first, and that loop may already add
 * users to userMap. The requested user ids not yet in the map are then fetched, so no user is read
 * twice. The code is always NO_ERROR, and ids with no row are simply absent from the maps.
 */
package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.protocol.PracticeUserMapResponse;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PracticeLoadTask extends AsyncTask<Void, Void, Void> {
	private Set<Long> practiceIds;
	private Set<Long> userIds;
	
	public PracticeLoadTask(Set<Long> practiceIds, Set<Long> userIds) {
		this.practiceIds = practiceIds;
		this.userIds = userIds;
	}
	
	@Override
	protected Void doInBackground(Void ... params) {
		Map<Long, Practice> pctMap = new HashMap<Long, Practice>();
		Map<Long, User> userMap = new HashMap<Long, User>(); 
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		DaoSession session = DatabaseManager.getInstance().getDaoSession();
		// All reads share one transaction with no catch, so an exception ends it in the finally
		// and no response is posted at all.
		db.beginTransaction();
		try {
			for (long id : practiceIds) {
				Practice p = DaoOperations.getPractice(session, id);
				if (p != null) {
					pctMap.put(id, p);
					User u = DaoOperations.getUser(session, p.getSceneId());
					if (u != null) {
						userMap.put(u.getId(), u);
					}
				}
			}
			for (long id : userIds) {
				if (!userMap.containsKey(id)) {
					User u = DaoOperations.getUser(session, id);
					if (u != null) {
						userMap.put(u.getId(), u);
					}					
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		PracticeUserMapResponse response = new PracticeUserMapResponse(
				ErrorCode.NO_ERROR.getCode(),"", pctMap, userMap);
		EventBus.getDefault().post(response);		
		return null;
	}
}
