/*
 * Translates between Rank beans and rows of the RANK table for the greenDAO base class, which
 * calls bindValues to write, readKey and readEntity to read, and updateKeyAfterInsert to store the
 * new row id in the bean. The four columns share one order across Properties, CREATE TABLE, bind
 * indices and cursor offsets. Unlike the other tables here, the key column is named _id and uses
 * AUTOINCREMENT.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Rank objects to the RANK table.
 */
public class RankDao extends AbstractDao<Rank, Long>
{

    public static final String TABLENAME = "RANK";

    public static class Properties
    {
        /**
         * The key's column name is _id, not ID, so SQL written against this table must use _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SceneId = new Property(1, Long.class, "sceneId", false, "SCENE_ID");
        public final static Property DialogueId = new Property(2, Long.class, "dialogueId", false, "DIALOGUE_ID");
        public final static Property Score = new Property(3, Integer.class, "score", false, "SCORE");
    }


    public RankDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'RANK' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SCENE_ID' INTEGER," + // 1: sceneId
                "'DIALOGUE_ID' INTEGER," + // 2: dialogueId
                "'SCORE' INTEGER);"); // 3: score
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RANK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Rank entity)
    {
        // Cleared so that null fields skipped below reach the reused statement as NULL; a Rank
        // with id null then gets its _id from SQLite.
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

        Integer score = entity.getScore();
        if (score != null)
        {
            // The Integer score widens to long for binding, since SQLiteStatement has no int
            // binder; readEntity narrows it back with getInt.
            stmt.bindLong(4, score);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(Rank entity)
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
     * The returned id is the _id of the inserted row; writing it into the bean lets a later update
     * or delete address that row.
     */
    @Override
    protected Long updateKeyAfterInsert(Rank entity, long id)
    {
        entity.setId(id);
        return id;
    }

    @Override
    public Rank readEntity(Cursor cursor, int offset)
    {
        Rank entity = new Rank( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sceneId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // dialogueId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // score
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Rank entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSceneId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDialogueId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setScore(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
