/*
 * Plain data holder for one row of EXPERIENCE_SUMMARY, keyed by the user's id, read and written by
 * ExperienceSummaryDao.
 */
package com.minelor.trump.model;

/**
 * 用户经验的数据库对象<br>
 * 与user是一对一的关系
 */
public class ExperienceSummary
{
    private Long userId;    // 用户的id
    private Long exp;
    /**
     * Integer rather than Long; the DAO binds it as a long and reads it back with getInt.
     */
    private Integer target;
    private Long startDay;

    public ExperienceSummary()
    {
    }

    public ExperienceSummary(Long userId, Long exp, Integer target, Long startDay)
    {
        this.userId = userId;
        this.exp = exp;
        this.target = target;
        this.startDay = startDay;
    }

    /**
     * 给定userId后的构造函数，其余信息使用默认数值。
     */
    public ExperienceSummary(Long userId)
    {
        // exp, target and startDay stay null here; ExperienceSummaryDao skips binding them, so
        // they are stored as SQL NULL columns.
        this.userId = userId;
    }

    public Long getUserId()
    {
        return userId;
    }

    public void setTarget(Integer target)
    {
        this.target = target;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public Long getExp()
    {
        return exp;
    }

    public void setExp(Long exp)
    {
        this.exp = exp;
    }

    public Integer getTarget()
    {
        return target;
    }

    public void setStartDay(Long startDay)
    {
        this.startDay = startDay;
    }

    public Long getStartDay()
    {
        return startDay;
    }
}
