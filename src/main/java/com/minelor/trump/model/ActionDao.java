/*
 * Maps Action objects to the ACTION SQLite table for greenDAO: createTable and dropTable manage
 * the schema, bindValues writes an entity's fields into an insert or update statement, and the
 * readEntity overloads build or refill entities from a cursor row. Column positions are shared by
 * Properties, the bound parameters and the cursor offsets, so a column added or moved must change
 * all three together. The id column autoincrements, and the generated id flows back into the
 * entity after insert.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * 表名：ACTION
 * 外部键：没有
 * 索引：根据用户id和日期建立了索引，每个用户每天只能有一个记录。
 */
public class ActionDao extends AbstractDao<Action, Long>
{

    public static final String TABLENAME = "ACTION";

    /**
     * 字段命名方式
     */
    public static class Properties
    {
        /**
         * Ordinals 0 to 5 are the cursor offsets used by readKey and readEntity; the same columns
         * are bound at positions 1 to 6, since SQLite statement parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Day = new Property(2, Long.class, "day", false, "DAY");
        public final static Property SpeakTime = new Property(3, Long.class, "speakTime", false, "SPEAK_TIME");
        public final static Property SpeakTimeInCMode = new Property(4, Long.class, "speakTimeInCMode", false, "SPEAK_TIME_IN_CMODE");
        public final static Property Sign = new Property(5, String.class, "sign", false, "SIGN");
    }


    public ActionDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * 创建表并设置索引
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // The same prefix is used for both the table and its index, so a repeat call with
        // ifNotExists true leaves both untouched, while false fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'DAY' INTEGER," + // 2. day
                "'SPEAK_TIME' INTEGER," + // 3: speakTime
                "'SPEAK_TIME_IN_CMODE' INTEGER," + // 4: speakTimeInCMode
                "'SIGN' TEXT);"); // 5: sign
        // 建立索引
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ACTION_USER_ID_DAY ON ACTION" + " (USER_ID,DAY);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Action entity)
    {
        // Clearing first leaves each parameter whose field is null bound as NULL, instead of
        // holding a value from the statement's previous use.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id bound, SQLite assigns the next autoincrement value, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null)
        {
            stmt.bindLong(2, userId);
        }

        Long day = entity.getDay();
        if (day != null)
        {
            stmt.bindLong(3, day);
        }

        Long speakTime = entity.getSpeakTime();
        if (speakTime != null)
        {
            stmt.bindLong(4, speakTime);
        }

        Long speakTimeInCMode = entity.getSpeakTimeInCMode();
        if (speakTimeInCMode != null)
        {
            stmt.bindLong(5, speakTimeInCMode);
        }

        String sign = entity.getSign();
        if(sign != null)
        {
            stmt.bindString(6, sign);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    /** @inheritdoc */
    public Long getKey(Action entity)
    {
        if (entity != null)
        {
            return entity.getId();
        } else
        {
            return null;
        }
    }

    @Override
    /** @inheritdoc */
    protected Long updateKeyAfterInsert(Action entity, long id)
    {
        // Writes the new row id into the entity so later updates and deletes of this object
        // address the same row.
        entity.setId(id);
        return id;
    }

    @Override
    /** @inheritdoc */
    public Action readEntity(Cursor cursor, int offset)
    {
        Action entity = new Action( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // day
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // speakTime
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // speakTimeInCMode
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // sign
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Action entity, int offset)
    {
        // Refills an existing entity in place with the same offsets as the other readEntity; each
        // NULL column becomes a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDay(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSpeakTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSpeakTimeInCMode(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSign(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
