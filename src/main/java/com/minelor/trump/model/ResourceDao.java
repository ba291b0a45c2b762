/*
 * Translates between Resource beans and rows of the RESOURCE table for the greenDAO base class,
 * which drives writes through bindValues, reads through readKey and the two readEntity variants,
 * and stores the new row id through updateKeyAfterInsert. The five columns keep one order across
 * Properties, CREATE TABLE, bind indices and cursor offsets. The Boolean personal field is the one
 * value converted on the way: it is kept as an integer column and turned back into a Boolean when
 * read.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Resource objects to the RESOURCE table.
 */
public class ResourceDao extends AbstractDao<Resource, Long>
{

    public static final String TABLENAME = "RESOURCE";

    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Ver = new Property(1, Long.class, "ver", false, "VER");
        public final static Property MaxCount = new Property(2, Long.class, "maxCount", false, "MAX_COUNT");
        /**
         * Declared as Boolean but held in an INTEGER column; the conversion both ways lives in
         * bindValues and readEntity.
         */
        public final static Property Personal = new Property(3, Boolean.class, "personal", false, "PERSONAL");
        public final static Property Intro = new Property(4, String.class, "intro", false, "INTRO");
    }


    public ResourceDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'VER' INTEGER," + // 1: ver
                "'MAX_COUNT' INTEGER," + // 2: maxCount
                "'PERSONAL' INTEGER," + // 3: personal
                "'INTRO' TEXT);"); // 4: intro
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Resource entity)
    {
        // Cleared first because the base class reuses compiled statements; without it a null field
        // skipped below would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        Long ver = entity.getVer();
        if (ver != null)
        {
            stmt.bindLong(2, ver);
        }

        Long maxCount = entity.getMaxCount();
        if (maxCount != null)
        {
            stmt.bindLong(3, maxCount);
        }

        Boolean personal = entity.getPersonal();
        if (personal != null)
        {
            // SQLite has no boolean type, so true is bound as 1 and false as 0.
            stmt.bindLong(4, personal ? 1l : 0l);
        }

        String intro = entity.getIntro();
        if (intro != null)
        {
            stmt.bindString(5, intro);
        }
    }

    /**
     * Reads the key from the first of this entity's columns, which starts at offset within the
     * cursor; NULL gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(Resource entity)
    {
        if (entity != null)
        {
            return entity.getId();
        } else
        {
            return null;
        }
    }

    /**
     * ID is INTEGER PRIMARY KEY, so the returned row id is the key; a Resource inserted with id 5
     * keeps 5, one inserted with id null receives the id SQLite chose.
     */
    @Override
    protected Long updateKeyAfterInsert(Resource entity, long id)
    {
        entity.setId(id);
        return id;
    }

    @Override
    public Resource readEntity(Cursor cursor, int offset)
    {
        // Any nonzero stored value reads as true: a row holding 1 gives true, 0 gives false, NULL
        // gives null.
        Resource entity = new Resource( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ver
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // maxCount
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // personal
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // intro
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Resource entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVer(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMaxCount(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPersonal(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIntro(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
