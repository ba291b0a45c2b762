/*
 * Maps Item objects to SQLite rows through greenDAO. createTable and dropTable manage the ITEM
 * table, bindValues copies the six fields into a statement, and the read methods rebuild an Item
 * from a cursor row. Every column is addressed by position, so the createTable order, the Property
 * ordinals, the bind indexes and the cursor offsets must change together.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Item objects to the ITEM table.
 */
public class ItemDao extends AbstractDao<Item, Long>
{

    public static final String TABLENAME = "ITEM";

    public static class Properties
    {
        /**
         * The fourth argument true marks Id as the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResourceId = new Property(1, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property ItemId = new Property(2, Long.class, "itemId", false, "ITEM_ID");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
        public final static Property DataId = new Property(4, Long.class, "dataId", false, "DATA_ID");
        /**
         * A column added here also needs a createTable entry, a bindValues step and a cursor read
         * at the same position.
         */
        public final static Property DataVer = new Property(5, Long.class, "dataVer", false, "DATA_VER");
    }


    public ItemDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id means a NULL id gets a new row id that is never reused from deleted
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "'ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'RESOURCE_ID' INTEGER," + // 1: resourceId
                "'ITEM_ID' INTEGER," + // 2: itemId
                "'USER_ID' INTEGER," + // 3: userId
                "'DATA_ID' INTEGER," + // 4: dataId
                "'DATA_VER' INTEGER);"); // 5: dataVer
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Item entity)
    {
        // Clearing drops bindings left from a previous entity, so each null field below ends up
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        Long resourceId = entity.getResourceId();
        if (resourceId != null)
        {
            stmt.bindLong(2, resourceId);
        }

        Long itemId = entity.getItemId();
        if (itemId != null)
        {
            stmt.bindLong(3, itemId);
        }

        Long userId = entity.getUserId();
        if (userId != null)
        {
            // A null userId is left unbound and so stored as NULL, which differs from the 0 that
            // Item documents for shared items.
            stmt.bindLong(4, userId);
        }

        Long dataId = entity.getDataId();
        if (dataId != null)
        {
            stmt.bindLong(5, dataId);
        }

        Long dataVer = entity.getDataVer();
        if (dataVer != null)
        {
            // Example: dataVer has ordinal 5, so it binds at index 6 and is read back at offset +
            // 5.
            stmt.bindLong(6, dataVer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // Reads just the key column, at offset + 0, returning null for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(Item entity)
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
    protected Long updateKeyAfterInsert(Item entity, long id)
    {
        // The row id from the insert is written back, so the caller's Item carries its key
        // afterwards.
        entity.setId(id);
        return id;
    }

    @Override
    public Item readEntity(Cursor cursor, int offset)
    {
        Item entity = new Item( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // itemId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userId
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // dataId
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // dataVer
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Item entity, int offset)
    {
        // Overwrites every field of an existing Item, including with null, rather than merging.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setItemId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDataId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDataVer(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        // True lets the insert path call updateKeyAfterInsert.
        return true;
    }
}
