/*
 * Holds one row of the RESOURCE table as a mutable bean that ResourceDao fills from cursors and
 * reads when binding writes.
 */
package com.minelor.trump.model;

/**
 * A synced resource (list) from the server with its version.
 */
public class Resource
{
    private Long id;
    private Long ver;
    private Long maxCount;
    /**
     * Three states: true, false, or null when the column is NULL; ResourceDao stores true as 1 and
     * false as 0.
     */
    private Boolean personal;
    private String intro;

    public Resource()
    {
    }

    /**
     * Sets only the key, leaving every other field null, so a bean built this way and saved writes
     * NULL to the other columns.
     */
    public Resource(Long id)
    {
        this.id = id;
    }

    public Resource(Long id, Long ver, Long maxCount, Boolean personal, String intro)
    {
        this.id = id;
        this.ver = ver;
        this.maxCount = maxCount;
        this.personal = personal;
        this.intro = intro;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getVer()
    {
        return ver;
    }

    public void setVer(Long ver)
    {
        this.ver = ver;
    }

    public Long getMaxCount()
    {
        return maxCount;
    }

    public void setMaxCount(Long maxCount)
    {
        this.maxCount = maxCount;
    }

    public Boolean getPersonal()
    {
        return personal;
    }

    public void setPersonal(Boolean personal)
    {
        this.personal = personal;
    }

    public String getIntro()
    {
        return intro;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }
}
