/*
 * Resource kinds with their numeric ids, used as cache keys. toString gives the bare number, for
 * example "6" for RECOMMENDED_HOT_SCENE.
 */
package com.minelor.trump.manager;

public enum ResourceType 
{
    HOT_SCENE(2),
    HOT_DIALOGUE(3),
    HOT_TAG(4),
    RECOMMENDED_HOT_SCENE(6),
    RECOMMENDED_HOT_DIALOGUE(7);
    
    private long code;
    
    private ResourceType(long code) 
    {
        this.code = code;
    }

    public long getCode()
    {
        return code;
    }
    
    @Override
    public String toString()
    {
        return String.valueOf(code);
    }
}
