package com.minelor.trump.model;

import android.database.sqlite.SQLiteDatabase;

public class DaoMaster$DevOpenHelper extends DaoMaster$OpenHelper
{
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
	    // Upgrading discards all stored rows: every table is dropped and then recreated empty.
	    DaoMaster.dropAllTables(db, true);
	    onCreate(db);
    }

	protected DaoMaster$DevOpenHelper()
	{
	    super(null, null, null);
	}
}
