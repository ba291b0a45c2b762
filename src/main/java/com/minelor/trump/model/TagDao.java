/*
 * Reads and writes Tag objects in the TAG table through greenDAO's AbstractDao, using the
 * two-column layout fixed in Properties: id first, name second. bindValues fills statement slots 1
 * and 2 from those fields, and readEntity reads them back from a cursor starting at a given
 * offset. updateKeyAfterInsert stores the new row id in the entity.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Tag objects to the TAG table.
 */
public class TagDao extends AbstractDao<Tag, Long>
{

    public static final String TABLENAME = "TAG";

    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    public TagDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // 'ID' is an INTEGER PRIMARY KEY without AUTOINCREMENT. A row inserted with a null id
        // still gets a row id from SQLite, but an id that is supplied is stored as given.
        db.execSQL("CREATE TABLE " + constraint + "'TAG' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT);"); // 1: name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAG'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Tag entity)
    {
        // Slots left unbound after clearing are NULL. A Tag with a null name therefore writes NULL
        // to NAME rather than a value left over from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null)
        {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(Tag entity)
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
    protected Long updateKeyAfterInsert(Tag entity, long id)
    {
        entity.setId(id);
        return id;
    }

    @Override
    public Tag readEntity(Cursor cursor, int offset)
    {
        // The name is read at offset + 1. With offset 4 in a joined cursor, id comes from column 4
        // and name from column 5.
        Tag entity = new Tag( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
