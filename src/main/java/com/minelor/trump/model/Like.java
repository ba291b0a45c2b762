/*
 * Plain data holder for one LIKES row, mapped by LikeDao.
 */
package com.minelor.trump.model;

/**
 * A like given by a user to a dialogue.
 */
public class Like
{
    /**
     * Null until insert; LikeDao.updateKeyAfterInsert then sets it from the new row id.
     */
    private Long id;
    /**
     * Together with dialogueId it has no unique constraint in LikeDao's table, so the same pair
     * can be stored twice.
     */
    private Long userId;
    private Long dialogueId;

    public Like()
    {
    }

    public Like(Long id, Long userId, Long dialogueId)
    {
        this.id = id;
        this.userId = userId;
        this.dialogueId = dialogueId;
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

    public Long getDialogueId()
    {
        return dialogueId;
    }

    public void setDialogueId(Long dialogueId)
    {
        this.dialogueId = dialogueId;
    }
}
