/*
 * Translates between Practice beans and rows of the PRACTICE table for the greenDAO base class,
 * which prepares statements, runs queries and calls these hooks. bindValues turns a bean into
 * statement parameters, readKey and the two readEntity variants turn a cursor row back into a key
 * or a bean, and updateKeyAfterInsert copies the row id into the bean after an insert. All seven
 * columns share one order across Properties, CREATE TABLE, bind indices and cursor offsets, so a
 * column added or moved must change in all of them.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Practice objects to the PRACTICE table.
 */
public class PracticeDao extends AbstractDao<Practice, Long>
{

    public static final String TABLENAME = "PRACTICE";

    /**
     * Ordinals are column positions: Text has ordinal 4, so it is the fifth column in CREATE
     * TABLE, bound at index 5 and read at offset + 4.
     */
    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property SceneId = new Property(1, Long.class, "sceneId", false, "SCENE_ID");
        public final static Property DialogueId = new Property(2, Long.class, "dialogueId", false, "DIALOGUE_ID");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property Translation = new Property(5, String.class, "translation", false, "TRANSLATION");
        public final static Property ResourceId = new Property(6, Long.class, "resourceId", false, "RESOURCE_ID");
    }


    public PracticeDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is INTEGER PRIMARY KEY and so aliases the SQLite row id; no other column carries a
        // constraint, so any of them may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'PRACTICE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SCENE_ID' INTEGER," + // 1: sceneId
                "'DIALOGUE_ID' INTEGER," + // 2: dialogueId
                "'USER_ID' INTEGER," + // 3: userId
                "'TEXT' TEXT," + // 4: text
                "'TRANSLATION' TEXT," + // 5: translation
                "'RESOURCE_ID' INTEGER);"); // 6: resourceId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRACTICE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Practice entity)
    {
        // Cleared first because the base class reuses compiled statements; a field skipped below
        // as null is then bound as NULL rather than the previous entity's value.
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

        Long dialogueId = entity.getDialogueId();
        if (dialogueId != null)
        {
            stmt.bindLong(3, dialogueId);
        }

        Long userId = entity.getUserId();
        if (userId != null)
        {
            stmt.bindLong(4, userId);
        }

        String text = entity.getText();
        if (text != null)
        {
            stmt.bindString(5, text);
        }

        String translation = entity.getTranslation();
        if (translation != null)
        {
            stmt.bindString(6, translation);
        }

        Long resourceId = entity.getResourceId();
        if (resourceId != null)
        {
            stmt.bindLong(7, resourceId);
        }
    }

    /**
     * offset is the cursor column where this entity's columns begin, so the key is read at offset
     * + 0 and a NULL there yields null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(Practice entity)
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
     * Since ID aliases the row id, the id returned by the insert is the key; e.g. a Practice saved
     * with id null and stored as row 12 ends with id 12.
     */
    @Override
    protected Long updateKeyAfterInsert(Practice entity, long id)
    {
        entity.setId(id);
        return id;
    }

    @Override
    public Practice readEntity(Cursor cursor, int offset)
    {
        Practice entity = new Practice( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sceneId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // dialogueId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // translation
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // resourceId
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing bean in place, including setting fields to null when
     * their column is NULL, in the same order as the constructor-based variant above.
     */
    @Override
    public void readEntity(Cursor cursor, Practice entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSceneId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDialogueId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTranslation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResourceId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
