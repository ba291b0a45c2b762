/*
 * Maps DialoguePractice to SQLite through greenDAO: createTable and dropTable manage the table,
 * bindValues writes an entity into a statement, and the read methods rebuild one from a cursor.
 * Column order in createTable, the Property ordinals, the bind indexes and the cursor offsets must
 * all agree, since each column is addressed only by position.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps DialoguePractice objects to the DIALOGUE_PRACTICE table.
 */
public class DialoguePracticeDao extends AbstractDao<DialoguePractice, Long>
{

    public static final String TABLENAME = "DIALOGUE_PRACTICE";

    public static class Properties
    {
        /**
         * Ordinal 0 is _id, the primary key; bind indexes are ordinal plus one, since SQLite
         * statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DialogueId = new Property(1, Long.class, "dialogueId", false, "DIALOGUE_ID");
        public final static Property PracticeId = new Property(2, Long.class, "practiceId", false, "PRACTICE_ID");
    }


    public DialoguePracticeDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // Example: ifNotExists true gives "CREATE TABLE IF NOT EXISTS 'DIALOGUE_PRACTICE' (...)",
        // so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'DIALOGUE_PRACTICE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DIALOGUE_ID' INTEGER," + // 1: dialogueId
                "'PRACTICE_ID' INTEGER);"); // 2: practiceId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIALOGUE_PRACTICE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DialoguePractice entity)
    {
        // A statement may be reused across entities, so clearing first makes every null field
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, which lets SQLite assign the next row id on insert.
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        Long dialogueId = entity.getDialogueId();
        if (dialogueId != null)
        {
            stmt.bindLong(2, dialogueId);
        }

        Long practiceId = entity.getPracticeId();
        if (practiceId != null)
        {
            stmt.bindLong(3, practiceId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // offset is where this entity's columns start in the row, so _id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(DialoguePractice entity)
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
    protected Long updateKeyAfterInsert(DialoguePractice entity, long id)
    {
        // Called after an insert, since isEntityUpdateable returns true, to write the generated
        // row id back into the entity.
        entity.setId(id);
        return id;
    }

    @Override
    public DialoguePractice readEntity(Cursor cursor, int offset)
    {
        DialoguePractice entity = new DialoguePractice( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dialogueId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // practiceId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DialoguePractice entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogueId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPracticeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
