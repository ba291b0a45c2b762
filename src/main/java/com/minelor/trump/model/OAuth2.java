/*
 * Holds one row of the OAUTH2 table as a mutable bean that OAuth2Dao fills from a cursor and reads
 * back when binding an insert or update; nothing here validates or converts values.
 */
package com.minelor.trump.model;

/**
 * The signed-in user's access and refresh tokens, one row per user. Times are in seconds.
 */
public class OAuth2
{
    /**
     * Primary key of the row; OAuth2Dao treats it as the row id and overwrites it with the id
     * returned after an insert.
     */
    private Long userId;
    private String access;
    private String refresh;
    private Long grantTime;
    private Long expire;

    public OAuth2()
    {
    }

    /**
     * Parameter order equals the table's column order, which OAuth2Dao.readEntity relies on when
     * it passes cursor values by position.
     */
    public OAuth2(Long userId, String access, String refresh, Long grantTime, Long expire)
    {
        this.userId = userId;
        this.access = access;
        this.refresh = refresh;
        this.grantTime = grantTime;
        this.expire = expire;
    }

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public String getAccess()
    {
        return access;
    }

    public void setAccess(String access)
    {
        this.access = access;
    }

    public String getRefresh()
    {
        return refresh;
    }

    public void setRefresh(String refresh)
    {
        this.refresh = refresh;
    }

    public Long getGrantTime()
    {
        return grantTime;
    }

    public void setGrantTime(Long grantTime)
    {
        this.grantTime = grantTime;
    }

    public Long getExpire()
    {
        return expire;
    }

    public void setExpire(Long expire)
    {
        this.expire = expire;
    }
}
