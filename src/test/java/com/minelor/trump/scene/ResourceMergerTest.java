/*
 * Checks how a cached resource's item list is merged when a sync brings the same resource in
 * again. A higher version replaces items one by one: deletions are dropped and additions kept. A
 * version no newer than the cached one changes nothing.
 */
package com.minelor.trump.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The rule the cached resource lists follow when a sync brings a resource in. */
public class ResourceMergerTest {
    /** Triples of item id, data version and deleted flag (1) for resource 2. */
    static ResourceMerger resource(long ver, long... itemVerDel) {
        Map<Long, ItemUpdate> items = new HashMap<Long, ItemUpdate>();
        for (int i = 0; i < itemVerDel.length; i += 3) {
            ItemUpdate item = new ItemUpdate();
            item.setResourceId(2L);
            item.setItemId(itemVerDel[i]);
            // Data id is the item id times 100, so item 3 must read back 300.
            item.setDataId(itemVerDel[i] * 100);
            item.setDataVer(itemVerDel[i + 1]);
            // A third value of 1 sets the deleted flag; any other value leaves the flag null
            // rather than false.
            item.setFlag(itemVerDel[i + 2] == 1 ? true : null);
            items.put(item.getItemId(), item);
        }
        return new ResourceMerger(new ResourceUpdate(2L, ver, 10L, false, null), items);
    }

    @Test
    public void newerVersionMergesItemByItemAndOlderIsIgnored() {
        // Cached version 1 holds items 1 and 2, both at data version 1.
        ResourceMerger cached = resource(1, 1, 1, 0, 2, 1, 0);
        // Version 2 moves item 1 to data version 3, deletes item 2 and adds item 3, so items 1 and
        // 3 remain: size 2.
        cached.mergeFrom(resource(2, 1, 3, 0, 2, 1, 1, 3, 1, 0));
        assertEquals(2L, cached.getResource().getVer().longValue());
        assertEquals(2, cached.getItems().size());
        assertEquals(3L, cached.getItems().get(1L).getDataVer().longValue());
        assertEquals(300L, cached.getItems().get(3L).getDataId().longValue());

        // Same version 2 again, now with item 4: not newer than the cache, so the list keeps its
        // two items.
        cached.mergeFrom(resource(2, 4, 1, 0));
        assertEquals(2, cached.getItems().size());
    }
}
