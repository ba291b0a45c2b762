/*
 * Plain data holder for one row of the ACTION table, read and written by ActionDao through its
 * getters and setters; any field left null is stored as SQL NULL and read back as null.
 */
package com.minelor.trump.model;

/**
 * 用户使用习惯的数据库对象<br>
 * 每个用户每天一条记录
 */
public class Action
{
    /**
     * Row key; stays null until the DAO inserts the entity and writes the generated value back
     * through setId.
     */
    private Long id;    // db id
    // 用户的id
    private Long userId;
    // 记录的时间属于哪一天。
    private Long day;
    // 用户在该天总的说话时长
    private Long speakTime;
    // 用户在CMode下的说话时长
    private Long speakTimeInCMode;
    /**
     * Stored as-is in the SIGN text column; nothing in this class reads or checks it.
     */
    private String sign;

    public Action()
    {
    }

    /**
     * Argument order matches the column order that ActionDao.readEntity reads from the cursor.
     */
    public Action(Long id, Long userId, Long day, Long speakTime, Long speakTimeInCMode, String sign)
    {
        this.id = id;
        this.userId = userId;
        this.day = day;
        this.speakTime = speakTime;
        this.speakTimeInCMode = speakTimeInCMode;
        this.sign = sign;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public Long getDay()
    {
        return day;
    }

    public void setDay(Long day)
    {
        this.day = day;
    }

    public Long getSpeakTime()
    {
        return speakTime;
    }

    public void setSpeakTime(Long speakTime)
    {
        this.speakTime = speakTime;
    }

    public Long getSpeakTimeInCMode()
    {
        return speakTimeInCMode;
    }

    public void setSpeakTimeInCMode(Long speakTimeInCMode)
    {
        this.speakTimeInCMode = speakTimeInCMode;
    }


    public String getSign()
    {
        return sign;
    }
}
