/*
 * Holds one USER row: an id, several profile strings, a nullable gender flag and two Long fields,
 * lastRefreshTime and ver. UserDao builds a User with the all-fields constructor when reading a
 * cursor and reads it through the getters when binding a statement. The constructor's parameter
 * order must therefore stay in step with the column order there. Every field is a wrapper type,
 * and null means the column is NULL.
 */
package com.minelor.trump.model;

/**
 * A user: the signed-in account and the authors of scenes and dialogues, keyed by the server id.
 */
public class User
{
    private Long id;
    private String name;
    private String mobile;
    private String avatar;
    private String intro;
    private String email;
    private String birthday;
    private String position;
    /**
     * Three states: null when the MALE column is NULL, otherwise true or false. UserDao stores it
     * as 1 or 0.
     */
    private Boolean male;
    /**
     * Stored as a plain INTEGER column, as ver is. Nothing in this class interprets either value.
     */
    private Long lastRefreshTime;
    private Long ver;

    public User()
    {
    }

    /**
     * Arguments follow the USER column order from id through ver, which is the order in which
     * UserDao.readEntity passes them.
     */
    public User(Long id, String name, String mobile, String avatar, String intro, String email, String birthday, String position, Boolean male, Long lastRefreshTime, Long ver)
    {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.avatar = avatar;
        this.intro = intro;
        this.email = email;
        this.birthday = birthday;
        this.position = position;
        this.male = male;
        this.lastRefreshTime = lastRefreshTime;
        this.ver = ver;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getIntro()
    {
        return intro;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getPosition()
    {
        return position;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public Boolean getMale()
    {
        return male;
    }

    public void setMale(Boolean male)
    {
        this.male = male;
    }

    public Long getLastRefreshTime()
    {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(Long lastRefreshTime)
    {
        this.lastRefreshTime = lastRefreshTime;
    }

    public Long getVer()
    {
        return ver;
    }

    public void setVer(Long ver)
    {
        this.ver = ver;
    }
}
