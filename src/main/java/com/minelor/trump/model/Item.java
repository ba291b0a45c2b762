/*
 * Plain data holder for one ITEM row, written and read by ItemDao, with every field a nullable
 * Long.
 */
package com.minelor.trump.model;

/**
 * One item of a resource: dataId is the scene, dialogue or tag it points to; userId is 0 for shared items.
 */
public class Item
{
    /**
     * Local row key: null until insert, when ItemDao.updateKeyAfterInsert sets it; it is stored
     * apart from itemId.
     */
    private Long id;
    private Long resourceId;
    /**
     * Stored in its own column and never used as the table key.
     */
    private Long itemId;
    private Long userId;
    private Long dataId;
    /**
     * Each value is stored as-is in DATA_VER; no field here is checked or defaulted, so 0 and null
     * stay distinct.
     */
    private Long dataVer;

    public Item()
    {
    }

    public Item(Long id, Long resourceId, Long itemId, Long userId, Long dataId, Long dataVer)
    {
        this.id = id;
        this.resourceId = resourceId;
        this.itemId = itemId;
        this.userId = userId;
        this.dataId = dataId;
        this.dataVer = dataVer;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(Long resourceId)
    {
        this.resourceId = resourceId;
    }

    public Long getItemId()
    {
        return itemId;
    }

    public void setItemId(Long itemId)
    {
        this.itemId = itemId;
    }

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public Long getDataId()
    {
        return dataId;
    }

    public void setDataId(Long dataId)
    {
        this.dataId = dataId;
    }

    public Long getDataVer()
    {
        return dataVer;
    }

    public void setDataVer(Long dataVer)
    {
        this.dataVer = dataVer;
    }
}
