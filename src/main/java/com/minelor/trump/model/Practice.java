/*
 * Holds one row of the PRACTICE table as a mutable bean; PracticeDao builds it from cursor rows
 * and reads its getters when binding writes, and no field is checked or converted here.
 */
package com.minelor.trump.model;

/**
 * One recorded practice of a role. sceneId holds the author's user id, dialogueId the scene id, userId the role id,
 * text the remote path of the recording, translation its local file and resourceId the publish time in seconds.
 */
public class Practice
{
    /**
     * Primary key; PracticeDao replaces it with the row id after an insert, and a null id lets
     * SQLite choose one.
     */
    private Long id;
    /**
     * Every field is boxed so a missing column can stay null: PracticeDao binds nothing for null
     * and reads NULL back as null.
     */
    private Long sceneId;
    private Long dialogueId;
    private Long userId;
    private String text;
    private String translation;
    private Long resourceId;

    public Practice()
    {
    }

    /**
     * Arguments come in column order, id first and resourceId last, matching the cursor offsets
     * PracticeDao.readEntity passes.
     */
    public Practice(Long id, Long sceneId, Long dialogueId, Long userId, String text, String translation, Long resourceId)
    {
        this.id = id;
        this.sceneId = sceneId;
        this.dialogueId = dialogueId;
        this.userId = userId;
        this.text = text;
        this.translation = translation;
        this.resourceId = resourceId;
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

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getTranslation()
    {
        return translation;
    }

    public void setTranslation(String translation)
    {
        this.translation = translation;
    }

    public Long getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(Long resourceId)
    {
        this.resourceId = resourceId;
    }
}
