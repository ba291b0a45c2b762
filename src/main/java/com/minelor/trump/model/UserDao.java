/*
 * Maps User objects to the eleven-column USER table for greenDAO's AbstractDao. One column
 * sequence, id through ver, is followed by Properties, the CREATE TABLE statement, the bind slots
 * in bindValues (ordinal plus one) and the cursor offsets in both readEntity forms. A change to
 * one of them needs the same change in all of them. Writes go through bindValues, and reads either
 * build a new User or refill an existing one. updateKeyAfterInsert stores the row id after an
 * insert.
 */
package com.minelor.trump.model;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps User objects to the USER table.
 */
public class UserDao extends AbstractDao<User, Long>
{

    public static final String TABLENAME = "USER";

    /**
     * Ordinal 0, id, is the only primary-key property and maps to the ID column. Male is declared
     * Boolean here but is stored in an INTEGER column.
     */
    public static class Properties
    {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Intro = new Property(4, String.class, "intro", false, "INTRO");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Position = new Property(7, String.class, "position", false, "POSITION");
        public final static Property Male = new Property(8, Boolean.class, "male", false, "MALE");
        public final static Property LastRefreshTime = new Property(9, Long.class, "lastRefreshTime", false, "LAST_REFRESH_TIME");
        public final static Property Ver = new Property(10, Long.class, "ver", false, "VER");
    }


    public UserDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns a row id only when
        // the id is null on insert and otherwise keeps the id given. With ifNotExists false, this
        // statement fails if USER already exists.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'MOBILE' TEXT," + // 2: mobile
                "'AVATAR' TEXT," + // 3: avatar
                "'INTRO' TEXT," + // 4: intro
                "'EMAIL' TEXT," + // 5: email
                "'BIRTHDAY' TEXT," + // 6: birthday
                "'POSITION' TEXT," + // 7: position
                "'MALE' INTEGER," + // 8: male
                "'LAST_REFRESH_TIME' INTEGER," + // 9: lastRefreshTime
                "'VER' INTEGER);"); // 10: ver
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity)
    {
        // The statement is reused across entities, so its bindings are cleared first. Each null
        // field then skips its bind and its column gets NULL. For example, a User with a null
        // email writes NULL to EMAIL even if the last user bound had one.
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

        String mobile = entity.getMobile();
        if (mobile != null)
        {
            stmt.bindString(3, mobile);
        }

        String avatar = entity.getAvatar();
        if (avatar != null)
        {
            stmt.bindString(4, avatar);
        }

        String intro = entity.getIntro();
        if (intro != null)
        {
            stmt.bindString(5, intro);
        }

        String email = entity.getEmail();
        if (email != null)
        {
            stmt.bindString(6, email);
        }

        String birthday = entity.getBirthday();
        if (birthday != null)
        {
            stmt.bindString(7, birthday);
        }

        String position = entity.getPosition();
        if (position != null)
        {
            stmt.bindString(8, position);
        }

        Boolean male = entity.getMale();
        if (male != null)
        {
            // SQLite has no boolean type, so true is written as 1 and false as 0. A null male
            // leaves slot 9 NULL.
            stmt.bindLong(9, male ? 1l : 0l);
        }

        Long lastRefreshTime = entity.getLastRefreshTime();
        if (lastRefreshTime != null)
        {
            stmt.bindLong(10, lastRefreshTime);
        }

        Long ver = entity.getVer();
        if (ver != null)
        {
            stmt.bindLong(11, ver);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(User entity)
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
    protected Long updateKeyAfterInsert(User entity, long id)
    {
        // The row id returned for the insert is written into the entity, so a User inserted with a
        // null id holds its assigned key afterwards.
        entity.setId(id);
        return id;
    }

    @Override
    public User readEntity(Cursor cursor, int offset)
    {
        // Every column is read at offset + index, so with offset 0 id is column 0 and ver is
        // column 10. MALE is read as a short, and any nonzero value, such as 2, becomes true. A
        // NULL stays null rather than becoming false.
        User entity = new User( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // intro
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // birthday
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // position
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // male
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // lastRefreshTime
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // ver
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset)
    {
        // Refills an existing User in place with the same column mapping as the constructor form.
        // It overwrites every field and sets to null any field whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIntro(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPosition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMale(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setLastRefreshTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setVer(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        // Returning true lets greenDAO update and refresh User rows through this DAO.
        return true;
    }
}
