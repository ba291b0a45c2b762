package com.minelor.trump.model;

import a.a.a.a_2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Dialogue objects to the DIALOGUE table.
 */
public class DialogueDao extends a_2 {

    public static final String TABLENAME = "DIALOGUE";

    public DialogueDao(a.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the positions used by bindValues (1 to 6), by readEntity
        // (offset+0 to offset+5) and by DialogueDao$Properties.
        db.execSQL("CREATE TABLE " + constraint + "'DIALOGUE' (" +
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'SCENE_ID' INTEGER," + // 2: sceneId
                "'PUB_TIME' INTEGER," + // 3: pubTime
                "'LCNT' INTEGER," + // 4: lcnt
                "'LCNT_REFRESH_TIME' INTEGER);"); // 5: lcntRefreshTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIALOGUE'";
        db.execSQL(sql);
    }

    /** Reads the primary key (id) from the cursor. */
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so offset+0 is ID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    protected void bindValues(SQLiteStatement stmt, Dialogue entity) {
        // Clearing first makes a null field leave its parameter NULL. Otherwise a value bound for
        // the previous entity would stay in place.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, one higher than the 0-based cursor positions.
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long sceneId = entity.getSceneId();
        if (sceneId != null) {
            stmt.bindLong(3, sceneId);
        }
 
        Long pubTime = entity.getPubTime();
        if (pubTime != null) {
            stmt.bindLong(4, pubTime);
        }
 
        Integer lcnt = entity.getLcnt();
        if (lcnt != null) {
            stmt.bindLong(5, lcnt);
        }
 
        Long lcntRefreshTime = entity.getLcntRefreshTime();
        if (lcntRefreshTime != null) {
            stmt.bindLong(6, lcntRefreshTime);
        }
    }

    public Dialogue readEntity(Cursor cursor, int offset) {
        Dialogue entity = new Dialogue(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sceneId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // pubTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // lcnt
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // lcntRefreshTime
        );
        return entity;
    }
    
    /**
     * ID is an INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. The entity therefore
     * takes the rowid as its id after insert.
     */
    protected Long updateKeyAfterInsert(Dialogue entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than throwing.
     */
    public Long getKey(Dialogue entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
     }
    
    /**
     * Each override below casts and forwards. An argument of the wrong type throws
     * ClassCastException.
     */
    @Override
    public Object a(Object entity)
    {
      return getKey((Dialogue)entity);
    }
    
    @Override
    protected Object a(Object entity, long rowId)
    {
      return updateKeyAfterInsert((Dialogue)entity, rowId);
    }
    
    @Override
    protected void a(SQLiteStatement stmt, Object entity)
    {
      bindValues(stmt, (Dialogue)entity);
    }
    
    @Override
    public Object c(Cursor cursor, int offset)
    {
      return readKey(cursor, offset);
    }
    
    @Override
    public Object d(Cursor cursor, int offset)
    {
      return readEntity(cursor, offset);
    }
    
}
