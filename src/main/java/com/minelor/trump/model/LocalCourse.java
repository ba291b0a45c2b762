/*
 * Plain data holder for one LOCAL_COURSE row, mapped by LocalCourseDao; every field is boxed, so
 * any can be null and is then stored as SQL NULL.
 */
package com.minelor.trump.model;

/**
 * A scene the user has added to his courses, with his last practice in it.
 */
public class LocalCourse
{
    /**
     * Null until insert; LocalCourseDao.updateKeyAfterInsert sets it to the new row id.
     */
    private Long id;
    private Long userId;
    /**
     * LocalCourseDao's table has no unique constraint on userId and sceneId, so the pair may
     * repeat.
     */
    private Long sceneId;
    private Long dialogueId;
    /**
     * Stored as an INTEGER with no unit or default applied here; null stays null.
     */
    private Long addTime;
    /**
     * Each last-practice field has its own setter and nothing here updates them together, so after
     * a partial update they can describe different practices.
     */
    private Long lastPracticeTime;
    /**
     * Integer rather than Long, so LocalCourseDao reads it back with getInt; a value beyond int
     * range cannot be kept.
     */
    private Integer lastPracticeScore;
    private Long lastPracticeRole;
    /**
     * Stored as TEXT and kept as given, with no check that the path exists.
     */
    private String lastRecordPath;

    public LocalCourse()
    {
    }

    public LocalCourse(Long id, Long userId, Long sceneId, Long dialogueId, Long addTime, Long lastPracticeTime, Integer lastPracticeScore, Long lastPracticeRole, String lastRecordPath)
    {
        this.id = id;
        this.userId = userId;
        this.sceneId = sceneId;
        this.dialogueId = dialogueId;
        this.addTime = addTime;
        this.lastPracticeTime = lastPracticeTime;
        this.lastPracticeScore = lastPracticeScore;
        this.lastPracticeRole = lastPracticeRole;
        this.lastRecordPath = lastRecordPath;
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

    public Long getSceneId()
    {
        return sceneId;
    }

    public void setSceneId(Long sceneId)
    {
        this.sceneId = sceneId;
    }

    public Long getDialogueId()
    {
        return dialogueId;
    }

    public void setDialogueId(Long dialogueId)
    {
        this.dialogueId = dialogueId;
    }

    public Long getAddTime()
    {
        return addTime;
    }

    public void setAddTime(Long addTime)
    {
        this.addTime = addTime;
    }

    public Long getLastPracticeTime()
    {
        return lastPracticeTime;
    }

    public void setLastPracticeTime(Long lastPracticeTime)
    {
        this.lastPracticeTime = lastPracticeTime;
    }

    public Integer getLastPracticeScore()
    {
        return lastPracticeScore;
    }

    public void setLastPracticeScore(Integer lastPracticeScore)
    {
        this.lastPracticeScore = lastPracticeScore;
    }

    public Long getLastPracticeRole()
    {
        return lastPracticeRole;
    }

    public void setLastPracticeRole(Long lastPracticeRole)
    {
        this.lastPracticeRole = lastPracticeRole;
    }

    public String getLastRecordPath()
    {
        return lastRecordPath;
    }

    public void setLastRecordPath(String lastRecordPath)
    {
        this.lastRecordPath = lastRecordPath;
    }
}
