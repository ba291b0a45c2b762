/*
 * Maps Like objects to the LIKES table through greenDAO. Static methods create and drop the table,
 * bindValues fills an insert or update statement, and the readers rebuild a Like from a cursor
 * row. The three columns are addressed only by position, so the order in createTable, the Property
 * ordinals, bind indexes and cursor offsets must stay in step.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Like objects to the LIKES table.
 */
public class LikeDao extends AbstractDao<Like, Long>
{

    /**
     * Must match the table name written in createTable and dropTable.
     */
    public static final String TABLENAME = "LIKES";

    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property DialogueId = new Property(2, Long.class, "dialogueId", false, "DIALOGUE_ID");
    }


    public LikeDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // Example: ifNotExists false gives plain "CREATE TABLE 'LIKES' (...)", which throws if the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LIKES' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'DIALOGUE_ID' INTEGER);"); // 2: dialogueId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LIKES'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Like entity)
    {
        // Clearing first means a null field below leaves NULL, not a value from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null)
        {
            // userId has ordinal 1, so it binds at index 2 and is read at offset + 1.
            stmt.bindLong(2, userId);
        }

        Long dialogueId = entity.getDialogueId();
        if (dialogueId != null)
        {
            stmt.bindLong(3, dialogueId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // Returns null, not 0, when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(Like entity)
    {
        // A null entity gives a null key instead of throwing.
        if (entity != null)
        {
            return entity.getId();
        } else
        {
            return null;
        }
    }

    @Override
    protected Long updateKeyAfterInsert(Like entity, long id)
    {
        // Runs after insert because isEntityUpdateable returns true; the Like passed in then
        // carries its new row id.
        entity.setId(id);
        return id;
    }

    @Override
    public Like readEntity(Cursor cursor, int offset)
    {
        Like entity = new Like( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // dialogueId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Like entity, int offset)
    {
        // Refills an existing Like in place; NULL columns overwrite fields with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDialogueId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
