/*
 * Plain data holder for one dialogue-to-practice link row, read and written through
 * DialoguePracticeDao.
 */
package com.minelor.trump.model;

/**
 * Links a dialogue to one of the practices it is made of.
 */
public class DialoguePractice
{
    /**
     * Null until the row is inserted; DialoguePracticeDao.updateKeyAfterInsert then sets it to the
     * new row id.
     */
    private Long id;
    /**
     * Boxed Long so an unset id can be stored as SQL NULL.
     */
    private Long dialogueId;
    private Long practiceId;

    public DialoguePractice()
    {
    }

    public DialoguePractice(Long id, Long dialogueId, Long practiceId)
    {
        this.id = id;
        this.dialogueId = dialogueId;
        this.practiceId = practiceId;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getDialogueId()
    {
        return dialogueId;
    }

    public void setDialogueId(Long dialogueId)
    {
        this.dialogueId = dialogueId;
    }

    public Long getPracticeId()
    {
        return practiceId;
    }

    public void setPracticeId(Long practiceId)
    {
        this.practiceId = practiceId;
    }
}
