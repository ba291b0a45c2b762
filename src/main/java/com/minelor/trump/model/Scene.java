/*
 * Holds one row of the SCENE table as a mutable bean; SceneDao builds it from cursor rows,
 * overwrites it in place on reload, and reads its getters when binding writes. Every field is
 * boxed so a NULL column stays null, and nothing here parses or checks the text fields or the
 * numbers.
 */
package com.minelor.trump.model;

/**
 * A scene from the server: its dialogue lines (JSON), cover, language model and counters.
 */
public class Scene
{
    /**
     * Primary key; SceneDao replaces it with the inserted row id, and a null id lets SQLite pick
     * one.
     */
    private Long id;
    private Long userId;
    private String title;
    private String intro;
    /**
     * Stored in an INTEGER column and bound as long by SceneDao, then read back with getInt.
     */
    private Integer level;
    /**
     * Kept as one TEXT column; the bean holds it as an unparsed string.
     */
    private String line;
    private Long pubTime;
    private String cover;
    private Integer pcnt;
    private String lm;
    private String lmFile;
    private Long pcntRefreshTime;
    private Long rankRefreshTime;
    private Long ver;

    public Scene()
    {
    }

    /**
     * Takes all fourteen columns in table order, id first and ver last; SceneDao.readEntity passes
     * them by position, so reordering parameters here silently swaps values between same-typed
     * fields.
     */
    public Scene(Long id, Long userId, String title, String intro, Integer level, String line, Long pubTime, String cover, Integer pcnt, String lm, String lmFile, Long pcntRefreshTime, Long rankRefreshTime, Long ver)
    {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.intro = intro;
        this.level = level;
        this.line = line;
        this.pubTime = pubTime;
        this.cover = cover;
        this.pcnt = pcnt;
        this.lm = lm;
        this.lmFile = lmFile;
        this.pcntRefreshTime = pcntRefreshTime;
        this.rankRefreshTime = rankRefreshTime;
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

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getIntro()
    {
        return intro;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }

    public Integer getLevel()
    {
        return level;
    }

    public void setLevel(Integer level)
    {
        this.level = level;
    }

    public String getLine()
    {
        return line;
    }

    public void setLine(String line)
    {
        this.line = line;
    }

    public Long getPubTime()
    {
        return pubTime;
    }

    public void setPubTime(Long pubTime)
    {
        this.pubTime = pubTime;
    }

    public String getCover()
    {
        return cover;
    }

    public void setCover(String cover)
    {
        this.cover = cover;
    }

    public Integer getPcnt()
    {
        return pcnt;
    }

    public void setPcnt(Integer pcnt)
    {
        this.pcnt = pcnt;
    }

    public String getLm()
    {
        return lm;
    }

    public void setLm(String lm)
    {
        this.lm = lm;
    }

    public String getLmFile()
    {
        return lmFile;
    }

    public void setLmFile(String lmFile)
    {
        this.lmFile = lmFile;
    }

    public Long getPcntRefreshTime()
    {
        return pcntRefreshTime;
    }

    public void setPcntRefreshTime(Long pcntRefreshTime)
    {
        this.pcntRefreshTime = pcntRefreshTime;
    }

    public Long getRankRefreshTime()
    {
        return rankRefreshTime;
    }

    public void setRankRefreshTime(Long rankRefreshTime)
    {
        this.rankRefreshTime = rankRefreshTime;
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
