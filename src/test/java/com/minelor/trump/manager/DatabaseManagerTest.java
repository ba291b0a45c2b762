package com.minelor.trump.manager;

import static org.junit.Assert.assertEquals;

import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Dialogue;
import com.minelor.trump.model.Item;
import com.minelor.trump.model.ItemDao;
import com.mirenix.ui.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's database file, opened the way VolleyApp opens it. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseManagerTest {
    @Test
    public void rowsStoredInOneSessionReadBackAfterReopening() {
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication(), "oral123.db");
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        session.getDialogueDao().insertOrReplace(new Dialogue(5L, 7L, 9L, 1400000000L, 3, null));
        session.getItemDao().insertOrReplace(new Item(null, 2L, 1L, 0L, 100L, 1L));

        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication(), "oral123.db");
        session = DatabaseManager.getInstance().getDaoSession();
        assertEquals(3, session.getDialogueDao().load(5L).getLcnt().intValue());
        Item item = session.getItemDao().queryBuilder().where(ItemDao.Properties.UserId.eq(0L),
                ItemDao.Properties.ResourceId.eq(2L), ItemDao.Properties.ItemId.eq(1L)).unique();
        assertEquals(100L, item.getDataId().longValue());
    }
}
