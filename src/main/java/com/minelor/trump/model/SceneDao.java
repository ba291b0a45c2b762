/*
 * Translates between Scene beans and rows of the SCENE table for the greenDAO base class, which
 * prepares and reuses statements, runs queries and calls these hooks. bindValues turns a bean into
 * fourteen statement parameters, readKey and the two readEntity variants turn a cursor row back
 * into a key or a bean, and updateKeyAfterInsert copies the row id into the bean after an insert.
 * Column order is shared by Properties, CREATE TABLE, the bind indices and the cursor offsets, so
 * a column added or moved must change in all four and in the Scene constructor.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Scene objects to the SCENE table.
 */
public class SceneDao extends AbstractDao<Scene, Long>
{

    public static final String TABLENAME = "SCENE";

    /**
     * Each Property gives ordinal, Java type, field name, primary-key flag and column name; Ver
     * has ordinal 13, so it is the last column, bound at index 14 and read at offset + 13.
     */
    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Intro = new Property(3, String.class, "intro", false, "INTRO");
        public final static Property Level = new Property(4, Integer.class, "level", false, "LEVEL");
        public final static Property Line = new Property(5, String.class, "line", false, "LINE");
        public final static Property PubTime = new Property(6, Long.class, "pubTime", false, "PUB_TIME");
        public final static Property Cover = new Property(7, String.class, "cover", false, "COVER");
        public final static Property Pcnt = new Property(8, Integer.class, "pcnt", false, "PCNT");
        public final static Property Lm = new Property(9, String.class, "lm", false, "LM");
        public final static Property LmFile = new Property(10, String.class, "lmFile", false, "LM_FILE");
        public final static Property PcntRefreshTime = new Property(11, Long.class, "pcntRefreshTime", false, "PCNT_REFRESH_TIME");
        public final static Property RankRefreshTime = new Property(12, Long.class, "rankRefreshTime", false, "RANK_REFRESH_TIME");
        public final static Property Ver = new Property(13, Long.class, "ver", false, "VER");
    }


    public SceneDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        // The trailing space matters: true yields CREATE TABLE IF NOT EXISTS 'SCENE' (...), while
        // false makes execSQL throw when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ID carries a constraint; as INTEGER PRIMARY KEY it aliases the SQLite row id, and
        // every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'SCENE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'TITLE' TEXT," + // 2: title
                "'INTRO' TEXT," + // 3: intro
                "'LEVEL' INTEGER," + // 4: level
                "'LINE' TEXT," + // 5: line
                "'PUB_TIME' INTEGER," + // 6: pubTime
                "'COVER' TEXT," + // 7: cover
                "'PCNT' INTEGER," + // 8: pcnt
                "'LM' TEXT," + // 9: lm
                "'LM_FILE' TEXT," + // 10: lmFile
                "'PCNT_REFRESH_TIME' INTEGER," + // 11: pcntRefreshTime
                "'RANK_REFRESH_TIME' INTEGER," + // 12: rankRefreshTime
                "'VER' INTEGER);"); // 13: ver
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        // With ifExists false the statement throws when the table is missing; true makes the drop
        // a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCENE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Scene entity)
    {
        // Clearing first is needed because the base class reuses compiled statements; every field
        // skipped below as null is then bound as NULL instead of a value left over from an earlier
        // Scene.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null)
        {
            stmt.bindLong(2, userId);
        }

        String title = entity.getTitle();
        if (title != null)
        {
            stmt.bindString(3, title);
        }

        String intro = entity.getIntro();
        if (intro != null)
        {
            stmt.bindString(4, intro);
        }

        // Integer fields such as level and pcnt are bound with bindLong, the only integer binder
        // SQLiteStatement has; readEntity reads them back with getInt.
        Integer level = entity.getLevel();
        if (level != null)
        {
            stmt.bindLong(5, level);
        }

        String line = entity.getLine();
        if (line != null)
        {
            stmt.bindString(6, line);
        }

        Long pubTime = entity.getPubTime();
        if (pubTime != null)
        {
            stmt.bindLong(7, pubTime);
        }

        String cover = entity.getCover();
        if (cover != null)
        {
            stmt.bindString(8, cover);
        }

        Integer pcnt = entity.getPcnt();
        if (pcnt != null)
        {
            stmt.bindLong(9, pcnt);
        }

        String lm = entity.getLm();
        if (lm != null)
        {
            stmt.bindString(10, lm);
        }

        String lmFile = entity.getLmFile();
        if (lmFile != null)
        {
            stmt.bindString(11, lmFile);
        }

        Long pcntRefreshTime = entity.getPcntRefreshTime();
        if (pcntRefreshTime != null)
        {
            stmt.bindLong(12, pcntRefreshTime);
        }

        Long rankRefreshTime = entity.getRankRefreshTime();
        if (rankRefreshTime != null)
        {
            stmt.bindLong(13, rankRefreshTime);
        }

        // Bind indices run from 1 while Property ordinals run from 0, so each index is the ordinal
        // plus one; ver is ordinal 13 and index 14.
        Long ver = entity.getVer();
        if (ver != null)
        {
            stmt.bindLong(14, ver);
        }
    }

    /**
     * offset is the cursor column where this entity's columns start, so the key is column offset +
     * 0; a NULL key reads as null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(Scene entity)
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
     * The insert returns the row id, which equals ID for an INTEGER PRIMARY KEY; e.g. a Scene
     * saved with id null and stored as row 3 ends with id 3, so later updates find the row.
     */
    @Override
    protected Long updateKeyAfterInsert(Scene entity, long id)
    {
        entity.setId(id);
        return id;
    }

    @Override
    public Scene readEntity(Cursor cursor, int offset)
    {
        // Each argument reads column offset + k for constructor parameter k, mapping NULL to null;
        // a cursor whose columns are not in table order would fill the wrong fields.
        Scene entity = new Scene( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // intro
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // level
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // line
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // pubTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // pcnt
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lm
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lmFile
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // pcntRefreshTime
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // rankRefreshTime
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // ver
        );
        return entity;
    }

    /**
     * Refreshes an existing bean in place instead of allocating one, writing all fourteen fields
     * in the same order, so a NULL column also clears the bean's field.
     */
    @Override
    public void readEntity(Cursor cursor, Scene entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIntro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLine(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPubTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCover(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPcnt(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLm(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLmFile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPcntRefreshTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setRankRefreshTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setVer(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    /**
     * Returning true lets the base class run updates and refreshes on Scene objects; a refresh
     * reloads a bean through the in-place readEntity.
     */
    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
