/*
 * Holds one row of the RANK table as a mutable bean that RankDao fills from cursors and reads when
 * binding writes.
 */
package com.minelor.trump.model;

/**
 * One ranked dialogue of a scene with its score.
 */
public class Rank
{
    /**
     * Row key in column _id, set by RankDao after an insert.
     */
    private Long id;
    private Long sceneId;
    private Long dialogueId;
    /**
     * Stored in an INTEGER column; RankDao binds it as a long and reads it back with getInt, and
     * null stays null.
     */
    private Integer score;

    public Rank()
    {
    }

    public Rank(Long id, Long sceneId, Long dialogueId, Integer score)
    {
        this.id = id;
        this.sceneId = sceneId;
        this.dialogueId = dialogueId;
        this.score = score;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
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

    public Integer getScore()
    {
        return score;
    }

    public void setScore(Integer score)
    {
        this.score = score;
    }
}
