/*
 * Translates between OAuth2 beans and rows of the OAUTH2 table for the greenDAO base class, which
 * owns the statements and cursors and calls these hooks. Writes go through bindValues, reads
 * through readKey and the two readEntity variants, and inserts end in updateKeyAfterInsert, which
 * copies the new row id back into the bean. Properties, the CREATE TABLE column list, the bind
 * indices and the cursor offsets all follow one order, so a column added or moved must change in
 * all four places.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps OAuth2 objects to the OAUTH2 table.
 */
public class OAuth2Dao extends AbstractDao<OAuth2, Long>
{

    public static final String TABLENAME = "OAUTH2";

    /**
     * Each Property gives ordinal, Java type, field name, primary-key flag and column name; the
     * ordinal equals the column's position, so UserId at 0 is bound at index 1 and read at offset
     * + 0.
     */
    public static class Properties
    {
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property Access = new Property(1, String.class, "access", false, "ACCESS");
        public final static Property Refresh = new Property(2, String.class, "refresh", false, "REFRESH");
        public final static Property GrantTime = new Property(3, Long.class, "grantTime", false, "GRANT_TIME");
        public final static Property Expire = new Property(4, Long.class, "expire", false, "EXPIRE");
    }


    public OAuth2Dao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // The trailing space keeps the concatenated SQL valid, e.g. true yields CREATE TABLE IF
        // NOT EXISTS 'OAUTH2' (...); false makes the call fail if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'OAUTH2' (" + //
                "'USER_ID' INTEGER PRIMARY KEY ," + // 0: userId
                "'ACCESS' TEXT," + // 1: access
                "'REFRESH' TEXT," + // 2: refresh
                "'GRANT_TIME' INTEGER," + // 3: grantTime
                "'EXPIRE' INTEGER);"); // 4: expire
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OAUTH2'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OAuth2 entity)
    {
        // The base class reuses compiled statements, so clearing first makes every skipped null
        // field go in as NULL instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();

        Long userId = entity.getUserId();
        // A null userId leaves parameter 1 NULL, and because USER_ID is INTEGER PRIMARY KEY SQLite
        // then assigns the row id itself.
        if (userId != null)
        {
            stmt.bindLong(1, userId);
        }

        String access = entity.getAccess();
        if (access != null)
        {
            stmt.bindString(2, access);
        }

        String refresh = entity.getRefresh();
        if (refresh != null)
        {
            stmt.bindString(3, refresh);
        }

        Long grantTime = entity.getGrantTime();
        if (grantTime != null)
        {
            stmt.bindLong(4, grantTime);
        }

        Long expire = entity.getExpire();
        if (expire != null)
        {
            stmt.bindLong(5, expire);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(OAuth2 entity)
    {
        if (entity != null)
        {
            return entity.getUserId();
        } else
        {
            return null;
        }
    }

    /**
     * For an INTEGER PRIMARY KEY the inserted row id is the key, so writing it back makes the bean
     * match its row; e.g. inserting with userId null and getting id 7 leaves userId at 7.
     */
    @Override
    protected Long updateKeyAfterInsert(OAuth2 entity, long id)
    {
        entity.setUserId(id);
        return id;
    }

    @Override
    public OAuth2 readEntity(Cursor cursor, int offset)
    {
        OAuth2 entity = new OAuth2( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // access
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // refresh
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // grantTime
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // expire
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OAuth2 entity, int offset)
    {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccess(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRefresh(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrantTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setExpire(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
