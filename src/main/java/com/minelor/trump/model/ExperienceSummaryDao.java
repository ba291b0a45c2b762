/*
 * Maps ExperienceSummary objects to the EXPERIENCE_SUMMARY SQLite table for greenDAO, with the
 * user id itself as primary key, so the table holds at most one row per user id. createTable and
 * dropTable manage the schema, bindValues fills statement parameters 1 to 4 from the entity, and
 * the readEntity overloads read cursor offsets 0 to 3 back in the same order as Properties.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * 表名：EXPERIENCE_SUMMARY
 * 外部键：没有
 * 索引：无
 */
public class ExperienceSummaryDao extends AbstractDao<ExperienceSummary, Long>
{

    public static final String TABLENAME = "EXPERIENCE_SUMMARY";

    /**
     * 字段命名方式
     */
    public static class Properties
    {
        /**
         * USER_ID is the key column; as INTEGER PRIMARY KEY it is SQLite's rowid, so inserting a
         * second summary with an existing user id fails with a constraint error.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property Exp = new Property(1, Long.class, "exp", false, "EXP");
        public final static Property Target = new Property(2, Integer.class, "target", false, "TARGET");
        public final static Property Start_day = new Property(3, Long.class, "start_day", false, "START_DAY");
    }


    public ExperienceSummaryDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * 创建表
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // ifNotExists true makes a repeated call a no-op; false fails when the table already
        // exists. No index is created besides the primary key.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'EXPERIENCE_SUMMARY' (" + //
                "'USER_ID' INTEGER PRIMARY KEY ," + // 0:userId
                "'EXP' INTEGER," + // 1:exp
                "'TARGET' INTEGER," + // 2: target
                "'START_DAY' INTEGER);"); // 3:startDay
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EXPERIENCE_SUMMARY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ExperienceSummary entity)
    {
        // Clearing first means null fields are bound as NULL rather than keeping values from the
        // statement's previous use.
        stmt.clearBindings();

        Long userId = entity.getUserId();
        // If userId is null, SQLite picks a rowid itself and updateKeyAfterInsert writes it into
        // the entity as the user id.
        if (userId != null)
        {
            stmt.bindLong(1, userId);
        }

        Long exp = entity.getExp();
        if (exp != null)
        {
            stmt.bindLong(2, exp);
        }

        Integer target = entity.getTarget();
        if (target != null)
        {
            // The Integer target is widened to long for binding; both readEntity overloads narrow
            // it back with getInt.
            stmt.bindLong(3, target);
        }

        Long startDay = entity.getStartDay();
        if (startDay != null)
        {
            stmt.bindLong(4, startDay);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    /** @inheritdoc */
    public Long getKey(ExperienceSummary entity)
    {
        if (entity != null)
        {
            return entity.getUserId();
        } else
        {
            return null;
        }
    }

    @Override
    /** @inheritdoc */
    protected Long updateKeyAfterInsert(ExperienceSummary entity, long id)
    {
        // The key written back is the user id, since USER_ID is the row key of this table.
        entity.setUserId(id);
        return id;
    }

    @Override
    /** @inheritdoc */
    public ExperienceSummary readEntity(Cursor cursor, int offset)
    {
        ExperienceSummary entity = new ExperienceSummary( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // exp
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // target
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // start_day
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExperienceSummary entity, int offset)
    {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExp(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTarget(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStartDay(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
