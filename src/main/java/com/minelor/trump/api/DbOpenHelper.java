/*
 * Opens the app database through the generated DaoMaster helper. Its onUpgrade does nothing, so a
 * version change leaves existing tables as they are.
 */
package com.minelor.trump.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minelor.trump.model.DaoMaster;

public class DbOpenHelper extends DaoMaster.OpenHelper {
	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Schema upgrades are intentionally not handled
	}
}
