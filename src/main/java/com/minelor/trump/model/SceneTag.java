/*
 * Plain holder for one SCENE_TAG row that pairs a scene id with a tag id. SceneTagDao reads and
 * writes all three nullable Long fields, and id stays null until an insert sets it.
 */
package com.minelor.trump.model;

/**
 * Links a scene to one of its tags.
 */
public class SceneTag
{
    private Long id;
    private Long sceneId;
    private Long tagId;

    public SceneTag()
    {
    }

    public SceneTag(Long id, Long sceneId, Long tagId)
    {
        this.id = id;
        this.sceneId = sceneId;
        this.tagId = tagId;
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

    public Long getTagId()
    {
        return tagId;
    }

    public void setTagId(Long tagId)
    {
        this.tagId = tagId;
    }
}
