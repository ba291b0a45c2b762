/*
 * Plain holder for one row of the DIALOGUE table. Every field is boxed, so null can stand for a
 * NULL column.
 */
package com.minelor.trump.model;

public class Dialogue {

    /**
     * Null until the row is inserted; DialogueDao.updateKeyAfterInsert then sets it from the
     * SQLite row id.
     */
    private Long id;
    private Long userId;
    private Long sceneId;
    private Long pubTime;
    private Integer lcnt;
    private Long lcntRefreshTime;

    public Dialogue() {
    }

    /**
     * Parameter order matches the column order DialogueDao.readEntity reads, from ID through
     * LCNT_REFRESH_TIME.
     */
    public Dialogue(Long id, Long userId, Long sceneId, Long pubTime, Integer lcnt, Long lcntRefreshTime) {
        this.id = id;
        this.userId = userId;
        this.sceneId = sceneId;
        this.pubTime = pubTime;
        this.lcnt = lcnt;
        this.lcntRefreshTime = lcntRefreshTime;
    }

    public Long getId() {
        return id;
    }

	public void setLcnt(Integer lcnt) {
		this.lcnt = lcnt;
	}
    
    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public Long getPubTime() {
        return pubTime;
    }

    public void setPubTime(Long pubTime) {
        this.pubTime = pubTime;
    }

    public Integer getLcnt() {
        return lcnt;
    }

    public void setLcntRefreshTime(Long lcntRefreshTime) {
        this.lcntRefreshTime = lcntRefreshTime;
    }

    public Long getLcntRefreshTime() {
        return lcntRefreshTime;
    }

}
