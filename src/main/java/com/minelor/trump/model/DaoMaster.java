package com.minelor.trump.model;

import a.a.a.a.d;
import a.a.a.b_2;

import android.database.sqlite.SQLiteDatabase;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends b_2 {
    /**
     * Must equal the version DaoMaster$OpenHelper passes to SQLiteOpenHelper, which is also 1.
     * That version decides when onUpgrade runs.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws SQLException if a table already exists.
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
        super(db, SCHEMA_VERSION);
        a(UserDao.class);
        a(OAuth2Dao.class);
        a(TagDao.class);
        a(SceneTagDao.class);
        a(RankDao.class);
        a(SceneRoleDao.class);
        a(SceneDao.class);
        a(PracticeDao.class);
        a(DialoguePracticeDao.class);
        a(DialogueDao.class);
        a(LikeDao.class);
        a(ResourceDao.class);
        a(ItemDao.class);
        a(LocalCourseDao.class);
    }
    
    /**
     * Each call builds a new DaoSession with its own new DAO instances.
     */
    public DaoSession a() {
        return new DaoSession(a_3, d.Session, c);
    }
    
}
