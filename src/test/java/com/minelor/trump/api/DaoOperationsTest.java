/*
 * Checks how DaoOperations stores a resource and its items and reads them back, as a sync does.
 * The sync helper builds a ResourceMerger for resource 2 from groups of four numbers per item. One
 * test saves two syncs in a row and checks the updates, deletions and additions. The other checks
 * that personal items are kept per user while shared ones are visible to every user.
 */
package com.minelor.trump.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.model.DaoMaster;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.ResourceUpdate;
import com.mirenix.ui.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Resources and their items stored and read back through DaoOperations, as a sync does. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class) // VolleyApp.onCreate fails on its second run in one JVM (EventBus)
public class DaoOperationsTest {
    private DaoSession session;

    @Before
    public void openDatabase() {
        // Every test opens the same database file name on the Robolectric application.
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication(), "oral123.db");
        session = DatabaseManager.getInstance().getDaoSession();
    }

    /**
     * Takes the numbers in groups of four: item id, data id, data version and a deleted flag. For
     * example, (1, 100, 1, 0) is item 1 with data 100 at version 1, not deleted.
     */
    private static ResourceMerger sync(long ver, boolean personal, long... itemIdDataIdVerDel) {
        Map<Long, ItemUpdate> items = new HashMap<Long, ItemUpdate>();
        for (int i = 0; i < itemIdDataIdVerDel.length; i += 4) {
            ItemUpdate item = new ItemUpdate();
            item.setResourceId(2L);
            item.setItemId(itemIdDataIdVerDel[i]);
            item.setDataId(itemIdDataIdVerDel[i + 1]);
            item.setDataVer(itemIdDataIdVerDel[i + 2]);
            // A zero flag leaves the flag null rather than false.
            item.setFlag(itemIdDataIdVerDel[i + 3] != 0 ? true : null);
            items.put(item.getItemId(), item);
        }
        return new ResourceMerger(new ResourceUpdate(2L, ver, 10L, personal, "hot scenes"), items);
    }

    @Test
    public void resyncUpdatesDeletesAndAddsItemsWithoutDuplicates() {
        DaoOperations.saveResource(session, sync(1, false, 1, 100, 1, 0, 2, 200, 1, 0), 7);
        // The second sync raises item 1 to version 2, marks item 2 deleted and adds item 3, so
        // items 1 and 3 are expected afterwards.
        DaoOperations.saveResource(session, sync(2, false, 1, 100, 2, 0, 2, 200, 1, 1, 3, 300, 1, 0), 7);

        // A fresh session on the same database makes the read come from the stored rows instead of
        // entities the first session already holds.
        ResourceMerger back = DaoOperations.loadResource(new DaoMaster(session.getDatabase()).newSession(), 2, 7);
        assertEquals(2L, back.getResource().getVer().longValue());
        assertEquals(10L, back.getResource().getMaxCount().longValue());
        assertEquals(2, back.getItems().size());
        assertEquals(2L, back.getItems().get(1L).getDataVer().longValue());
        assertEquals(300L, back.getItems().get(3L).getDataId().longValue());
        // Two rows in the item table show that item 2 was removed and that item 1 was updated in
        // place, not stored twice.
        assertEquals(2, session.getItemDao().count());
    }

    @Test
    public void personalItemsAreKeptPerUserAndSharedOnesUnderUserZero() {
        DaoOperations.saveResource(session, sync(1, true, 1, 100, 1, 0), 7);
        // A personal sync saved for user 7 is visible to user 7 but not to user 8.
        assertEquals(1, DaoOperations.loadResource(session, 2, 7).getItems().size());
        assertTrue(DaoOperations.loadResource(session, 2, 8).getItems().isEmpty());

        // Saved as shared, the same resource becomes visible to user 8 as well.
        DaoOperations.saveResource(session, sync(2, false, 1, 100, 1, 0), 7);
        assertEquals(1, DaoOperations.loadResource(session, 2, 8).getItems().size());
    }
}
