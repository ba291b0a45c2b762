package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.LocalCourse;

class DeleteLocalCourseTask extends AsyncTask<Void, Void, Void> {
	private LocalCourse course;

	public DeleteLocalCourseTask(LocalCourse course) {
		assert course != null;
		this.course = course;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();

		// The transaction is marked successful only if the delete returns normally. Otherwise
		// endTransaction in finally rolls it back, and the exception is logged.
		db.beginTransaction();
		try {
			DaoOperations.deleteLocalCourse(daoSession, course);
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
