/*
 * Ties the fourteen DAO classes of this schema together. The static helpers create or drop every
 * table, the constructor registers every DAO class so the base class can build one configuration
 * per DAO, and newSession hands those configurations to a DaoSession. The nested helpers connect
 * this to Android's SQLiteOpenHelper: OpenHelper creates all tables when the database file is new,
 * and DevOpenHelper answers a version change by dropping and recreating them. A new DAO must be
 * added to createAllTables, dropAllTables, the constructor and DaoSession, or its table or its
 * configuration will be missing.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Must equal the version DaoMaster.OpenHelper passes to SQLiteOpenHelper, which is also 1.
     * That version decides when onUpgrade runs.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call issues one CREATE TABLE. With ifNotExists false, a table that already exists
        // makes execSQL throw, and the tables after it are not created.
        UserDao.createTable(db, ifNotExists);
        OAuth2Dao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        SceneTagDao.createTable(db, ifNotExists);
        RankDao.createTable(db, ifNotExists);
        SceneRoleDao.createTable(db, ifNotExists);
        SceneDao.createTable(db, ifNotExists);
        PracticeDao.createTable(db, ifNotExists);
        DialoguePracticeDao.createTable(db, ifNotExists);
        DialogueDao.createTable(db, ifNotExists);
        LikeDao.createTable(db, ifNotExists);
        ResourceDao.createTable(db, ifNotExists);
        ItemDao.createTable(db, ifNotExists);
        LocalCourseDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is skipped. With false, the first missing table
        // throws, and the tables after it stay in place.
        UserDao.dropTable(db, ifExists);
        OAuth2Dao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        SceneTagDao.dropTable(db, ifExists);
        RankDao.dropTable(db, ifExists);
        SceneRoleDao.dropTable(db, ifExists);
        SceneDao.dropTable(db, ifExists);
        PracticeDao.dropTable(db, ifExists);
        DialoguePracticeDao.dropTable(db, ifExists);
        DialogueDao.dropTable(db, ifExists);
        LikeDao.dropTable(db, ifExists);
        ResourceDao.dropTable(db, ifExists);
        ItemDao.dropTable(db, ifExists);
        LocalCourseDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // The base class keeps db and the version. Each registerDaoClass below adds one entry to
        // daoConfigMap, which every new session later copies.
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(OAuth2Dao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(SceneTagDao.class);
        registerDaoClass(RankDao.class);
        registerDaoClass(SceneRoleDao.class);
        registerDaoClass(SceneDao.class);
        registerDaoClass(PracticeDao.class);
        registerDaoClass(DialoguePracticeDao.class);
        registerDaoClass(DialogueDao.class);
        registerDaoClass(LikeDao.class);
        registerDaoClass(ResourceDao.class);
        registerDaoClass(ItemDao.class);
        registerDaoClass(LocalCourseDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope gives the new session its own identity cache, so loading the same row
        // twice within that session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper
    {
	public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
	    // Passing SCHEMA_VERSION as the helper's version means onCreate runs for a new file and
	    // onUpgrade runs when the stored version is lower.
	    super(context, name, factory, SCHEMA_VERSION);
    }
	
	 @Override
	 public void onCreate(SQLiteDatabase db)
	  {
	    // onCreate runs only on a database with no version yet, so the tables are expected not to
	    // exist. With false, an existing table would make the call throw.
	    DaoMaster.createAllTables(db, false);
	  }
    }

    public static class DevOpenHelper extends OpenHelper
    {
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
	    // Dropping every table before onCreate discards all stored rows on any version change; no
	    // data is migrated.
	    DaoMaster.dropAllTables(db, true);
	    onCreate(db);
    }

	public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
	{
	    super(context, name, factory);
	}
    }
    
}
