/*
 * Maps Dialogue objects to the six-column DIALOGUE table for the greenDAO base class. Column
 * position is the shared contract: the CREATE TABLE order, the ordinals in Properties, the 1-based
 * bind indexes in bindValues and the cursor offsets in both readEntity methods must all agree. The
 * base class calls bindValues for writes, readEntity and readKey for reads, and
 * updateKeyAfterInsert to copy the new row id back into the entity.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class DialogueDao extends AbstractDao<Dialogue, Long> {

    public static final String TABLENAME = "DIALOGUE";

    public static class Properties
    {
  /**
   * The first argument is the column's position, the fourth marks the primary key, and the last is
   * the SQL column name. Query conditions are built from these.
   */
  public static final Property Id = new Property(0, Long.class, "id", true, "ID");
  public static final Property Lcnt = new Property(4, Integer.class, "lcnt", false, "LCNT");
  public static final Property LcntRefreshTime;
  public static final Property PubTime;
  public static final Property SceneId;
  public static final Property UserId;
  
  static
  {
    UserId = new Property(1, Long.class, "userId", false, "USER_ID");
    SceneId = new Property(2, Long.class, "sceneId", false, "SCENE_ID");
    PubTime = new Property(3, Long.class, "pubTime", false, "PUB_TIME");
    LcntRefreshTime = new Property(5, Long.class, "lcntRefreshTime", false, "LCNT_REFRESH_TIME");
  }
    }

    public DialogueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes CREATE TABLE fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the positions used by bindValues (1 to 6), by readEntity
        // (offset+0 to offset+5) and by DialogueDao.Properties.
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
        // offset is where this entity's columns begin in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    protected void bindValues(SQLiteStatement stmt, Dialogue entity) {
        // A null field is simply not bound. If the statement was used before, the clear is what
        // makes that column NULL instead of keeping the earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the column's position, so id goes to 1 and
            // lcntRefreshTime to 6.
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
            // The Integer is widened to long and lands in the INTEGER column like the other
            // fields.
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
    
    protected Long updateKeyAfterInsert(Dialogue entity, long rowId) {
        // ID is INTEGER PRIMARY KEY, which SQLite makes an alias of the row id, so the row id
        // returned by the insert is the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Dialogue entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
     }
    
    /**
     * Overwrites every field of an existing entity in place, reading the same offsets as the
     * constructor-based readEntity.
     */
    public void readEntity(Cursor cursor, Dialogue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSceneId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPubTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLcnt(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLcntRefreshTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this entity.
        return true;
    }
    
}
