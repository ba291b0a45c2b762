package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.LocalCourse;

class SaveLocalCourseTask extends AsyncTask<Void, Void, Void> {
	private LocalCourse course;

	public SaveLocalCourseTask(LocalCourse course) {
		assert course != null;
		this.course = course;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();

		// The save commits only if saveLocalCourse returns normally. On an exception, finally ends
		// the transaction without commit and the error is logged.
		db.beginTransaction();
		try {
			DaoOperations.saveLocalCourse(daoSession, course);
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
