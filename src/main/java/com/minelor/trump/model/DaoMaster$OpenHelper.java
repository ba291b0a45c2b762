package com.minelor.trump.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DaoMaster$OpenHelper extends SQLiteOpenHelper
{
	public DaoMaster$OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
	    // The version is hard-coded to 1. Keep it equal to DaoMaster.SCHEMA_VERSION.
	    super(context, name, factory, 1);
    }
	
	 @Override
	 public void onCreate(SQLiteDatabase db)
	  {
	    // onCreate runs only for a new database, so tables are created without IF NOT EXISTS.
	    DaoMaster.createAllTables(db, false);
	  }
}
