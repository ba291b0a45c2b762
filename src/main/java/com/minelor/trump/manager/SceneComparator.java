/*
 * Orders scenes for the TreeSets in SceneCache, highest first. With byTime, scenes rank by pubTime
 * and then pcnt; otherwise by pcnt and then pubTime.
 */
package com.minelor.trump.manager;

import com.minelor.trump.scene.SceneUpdate;

import java.util.Comparator;

class SceneComparator implements Comparator
{
    private boolean byTime = true;
    
    public SceneComparator(boolean byTime)
    {
        this.byTime = byTime;
    }
    
    public int compareScenes(SceneUpdate su1, SceneUpdate su2) 
    {
        int c = 0;
        if (byTime)
        {
            c = su2.getPubTime().compareTo(su1.getPubTime());
            if (c == 0)
            {
                c = su2.getPcnt().compareTo(su1.getPcnt());
            }
        }
        else
        {
            c = su2.getPcnt().compareTo(su1.getPcnt());
            if (c == 0)
            {
                c = su2.getPubTime().compareTo(su1.getPubTime());
            }
        }
        // When both keys tie the id decides, so a TreeSet keeps both scenes.
        if (c == 0)
        {
            c = su2.getId().compareTo(su1.getId());
        }
        return c;
    }

    @Override
    public int compare(Object arg0, Object arg1) 
    {
        // This is a raw Comparator, so any argument that is not a SceneUpdate throws
        // ClassCastException.
        return compareScenes((SceneUpdate) arg0, (SceneUpdate) arg1);
    }
}
