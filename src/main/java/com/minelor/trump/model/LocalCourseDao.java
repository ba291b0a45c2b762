/*
 * Maps LocalCourse objects to the LOCAL_COURSE table through greenDAO. createTable and dropTable
 * manage the table, bindValues copies the nine fields into a statement, and the read methods
 * rebuild an entity from a cursor row. Columns are addressed only by position, so createTable
 * order, Property ordinals, bind indexes (ordinal plus one) and cursor offsets (offset plus
 * ordinal) must change together.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps LocalCourse objects to the LOCAL_COURSE table.
 */
public class LocalCourseDao extends AbstractDao<LocalCourse, Long>
{

    public static final String TABLENAME = "LOCAL_COURSE";

    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property SceneId = new Property(2, Long.class, "sceneId", false, "SCENE_ID");
        public final static Property DialogueId = new Property(3, Long.class, "dialogueId", false, "DIALOGUE_ID");
        public final static Property AddTime = new Property(4, Long.class, "addTime", false, "ADD_TIME");
        public final static Property LastPracticeTime = new Property(5, Long.class, "lastPracticeTime", false, "LAST_PRACTICE_TIME");
        /**
         * The only Integer property; every other numeric one is Long, and lastRecordPath is the
         * only String.
         */
        public final static Property LastPracticeScore = new Property(6, Integer.class, "lastPracticeScore", false, "LAST_PRACTICE_SCORE");
        public final static Property LastPracticeRole = new Property(7, Long.class, "lastPracticeRole", false, "LAST_PRACTICE_ROLE");
        /**
         * Ordinal 8 is the last column; it maps to TEXT, unlike the INTEGER columns before it.
         */
        public final static Property LastRecordPath = new Property(8, String.class, "lastRecordPath", false, "LAST_RECORD_PATH");
    }


    public LocalCourseDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // Example: ifNotExists true gives "CREATE TABLE IF NOT EXISTS 'LOCAL_COURSE' (...)", which
        // leaves an existing table and its rows unchanged.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LOCAL_COURSE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'SCENE_ID' INTEGER," + // 2: sceneId
                "'DIALOGUE_ID' INTEGER," + // 3: dialogueId
                "'ADD_TIME' INTEGER," + // 4: addTime
                "'LAST_PRACTICE_TIME' INTEGER," + // 5: lastPracticeTime
                "'LAST_PRACTICE_SCORE' INTEGER," + // 6: lastPracticeScore
                "'LAST_PRACTICE_ROLE' INTEGER," + // 7: lastPracticeRole
                "'LAST_RECORD_PATH' TEXT);"); // 8: lastRecordPath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        // With ifExists true a missing table is skipped; otherwise execSQL throws for it. Dropping
        // removes all stored courses.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCAL_COURSE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalCourse entity)
    {
        // The statement may carry values from a previous entity, so clearing first makes each null
        // field below store NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            // A null id leaves _id NULL, so the AUTOINCREMENT key gets a fresh row id on insert.
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null)
        {
            stmt.bindLong(2, userId);
        }

        Long sceneId = entity.getSceneId();
        if (sceneId != null)
        {
            stmt.bindLong(3, sceneId);
        }

        Long dialogueId = entity.getDialogueId();
        if (dialogueId != null)
        {
            stmt.bindLong(4, dialogueId);
        }

        Long addTime = entity.getAddTime();
        if (addTime != null)
        {
            stmt.bindLong(5, addTime);
        }

        Long lastPracticeTime = entity.getLastPracticeTime();
        if (lastPracticeTime != null)
        {
            stmt.bindLong(6, lastPracticeTime);
        }

        Integer lastPracticeScore = entity.getLastPracticeScore();
        if (lastPracticeScore != null)
        {
            // The Integer score is unboxed and widened to long for the INTEGER column, and read
            // back with getInt.
            stmt.bindLong(7, lastPracticeScore);
        }

        Long lastPracticeRole = entity.getLastPracticeRole();
        if (lastPracticeRole != null)
        {
            // lastPracticeRole has ordinal 7, so it binds at index 8 and is read at offset + 7.
            stmt.bindLong(8, lastPracticeRole);
        }

        String lastRecordPath = entity.getLastRecordPath();
        if (lastRecordPath != null)
        {
            // Example: lastRecordPath, ordinal 8, binds as a string at index 9; when it is null,
            // index 9 stays NULL from clearBindings.
            stmt.bindString(9, lastRecordPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // Reads only the key column, at offset + 0, with NULL giving null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(LocalCourse entity)
    {
        // A null entity gives a null key instead of throwing.
        if (entity != null)
        {
            return entity.getId();
        } else
        {
            return null;
        }
    }

    @Override
    protected Long updateKeyAfterInsert(LocalCourse entity, long id)
    {
        // Runs after insert because isEntityUpdateable returns true; the caller's LocalCourse then
        // holds the new row id.
        entity.setId(id);
        return id;
    }

    @Override
    public LocalCourse readEntity(Cursor cursor, int offset)
    {
        // Arguments follow the constructor's parameter order, which matches the column order, so
        // offset + n fills the nth constructor argument.
        LocalCourse entity = new LocalCourse( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sceneId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // dialogueId
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // addTime
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // lastPracticeTime
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // lastPracticeScore
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lastPracticeRole
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // lastRecordPath
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalCourse entity, int offset)
    {
        // Overwrites every field of the given LocalCourse in place, so a NULL column clears a
        // field the entity had set.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSceneId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDialogueId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAddTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastPracticeTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLastPracticeScore(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLastPracticeRole(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLastRecordPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        // True lets the insert path call updateKeyAfterInsert.
        return true;
    }
}
