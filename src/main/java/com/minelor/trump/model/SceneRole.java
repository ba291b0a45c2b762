/*
 * Plain holder for one SCENE_ROLE row that pairs a scene id with a role id. SceneRoleDao fills all
 * three nullable Long fields from a cursor and reads them back when binding. The id stays null
 * until an insert sets it.
 */
package com.minelor.trump.model;

/**
 * Links a scene to one of its role (member) ids.
 */
public class SceneRole
{
    private Long id;
    private Long sceneId;
    private Long roleId;

    public SceneRole()
    {
    }

    public SceneRole(Long id, Long sceneId, Long roleId)
    {
        this.id = id;
        this.sceneId = sceneId;
        this.roleId = roleId;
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

    public Long getRoleId()
    {
        return roleId;
    }

    public void setRoleId(Long roleId)
    {
        this.roleId = roleId;
    }
}
