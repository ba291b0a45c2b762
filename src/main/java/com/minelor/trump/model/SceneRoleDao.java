/*
 * Converts SceneRole objects to and from rows of the SCENE_ROLE table for greenDAO's AbstractDao.
 * Properties fixes the column order as id, scene id, role id. bindValues writes the fields into
 * statement slots one higher than those ordinals, and both readEntity forms read the same order
 * starting at a cursor offset. After an insert, updateKeyAfterInsert copies the assigned row id
 * into the entity. createTable must have run before any DAO call touches the table.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps SceneRole objects to the SCENE_ROLE table.
 */
public class SceneRoleDao extends AbstractDao<SceneRole, Long>
{

    public static final String TABLENAME = "SCENE_ROLE";

    /**
     * These ordinals must match the column order in createTable, the bind slots and the cursor
     * offsets used below. The id property alone is the primary key, and it maps to the _id column.
     */
    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SceneId = new Property(1, Long.class, "sceneId", false, "SCENE_ID");
        public final static Property RoleId = new Property(2, Long.class, "roleId", false, "ROLE_ID");
    }


    public SceneRoleDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SCENE_ROLE'
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SCENE_ROLE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SCENE_ID' INTEGER," + // 1: sceneId
                "'ROLE_ID' INTEGER);"); // 2: roleId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCENE_ROLE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SceneRole entity)
    {
        // The statement is reused from one entity to the next. A null field skips its bind below,
        // so without this clear it would keep the previous entity's value instead of getting NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        Long sceneId = entity.getSceneId();
        if (sceneId != null)
        {
            stmt.bindLong(2, sceneId);
        }

        Long roleId = entity.getRoleId();
        if (roleId != null)
        {
            stmt.bindLong(3, roleId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(SceneRole entity)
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
    protected Long updateKeyAfterInsert(SceneRole entity, long id)
    {
        // The _id column is AUTOINCREMENT, so a SceneRole inserted with a null id gets its key
        // from SQLite. That key is written back here, so the caller's object holds the real id
        // afterwards.
        entity.setId(id);
        return id;
    }

    @Override
    public SceneRole readEntity(Cursor cursor, int offset)
    {
        SceneRole entity = new SceneRole( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sceneId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // roleId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SceneRole entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSceneId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRoleId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
