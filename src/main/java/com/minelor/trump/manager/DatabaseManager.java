/*
 * Holds one shared SQLite database and its DAO session for the app, created eagerly as a
 * singleton.
 */
package com.minelor.trump.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minelor.trump.api.DbOpenHelper;
import com.minelor.trump.model.DaoMaster;
import com.minelor.trump.model.DaoSession;

/**
 * ORM for local SQLite.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase database;

    static {
        instance = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Must run before getDaoSession or getDatabase, which return null until then; calling it again
     * opens a new writable database and replaces the session.
     */
    public void init(Context context, String name) {
        DbOpenHelper helper = new DbOpenHelper(context, name, null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
