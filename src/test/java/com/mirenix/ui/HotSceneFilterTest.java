/*
 * Seeds the resource, tag and scene caches by hand with two hot tags and three hot scenes, then
 * opens the hot scene list and picks a level and then a tag in the list's header. It checks that
 * only the one scene matching both remains. hotItems and scene build the cache input, and idle
 * drains the main looper so the list's posted work runs before each assertion. setUp sends a
 * LogoutEvent straight to each cache singleton, so the test starts from empty caches.
 */
package com.mirenix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.ResourceType;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.Tag;
import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.ResourceUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ImageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The filter bar of the hot scene list: a level and a tag narrow the list to the scenes that have both. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class HotSceneFilterTest {

    /**
     * Sets item id and data id to the same value, so each hot entry points straight at the scene
     * or tag id it was registered under, such as 10 or 1.
     */
    private static ResourceMerger hotItems(ResourceType type, long... dataIds) {
        Map<Long, ItemUpdate> items = new HashMap<Long, ItemUpdate>();
        for (long id : dataIds) {
            ItemUpdate item = new ItemUpdate();
            item.setResourceId(type.getCode());
            item.setItemId(id);
            item.setDataId(id);
            items.put(id, item);
        }
        return new ResourceMerger(new ResourceUpdate(type.getCode(), 1L, 10L, false, null), items);
    }

    /**
     * Each scene belongs to exactly one tag group. Its publish time equals its id, so a higher id
     * counts as newer unless the test overrides it.
     */
    private static SceneUpdate scene(long id, int level, long tagId) {
        SceneUpdate s = new SceneUpdate();
        s.setId(id);
        s.setTitle("scene " + id);
        s.setLevel(level);
        s.setPubTime(id);
        s.setPcnt(0);
        s.setGroupIds(new HashSet<Long>(Arrays.asList(tagId)));
        return s;
    }

    /**
     * Runs only the tasks already queued on the main looper; it does not move the looper clock
     * forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // what a sign-out clears, in case an earlier test of this sandbox filled it
        ResourceCache.getInstance().onEventMainThread(new LogoutEvent());
        // The caches are cleared by calling their handlers directly rather than posting on the
        // bus, so the clearing is done before the test body runs.
        SceneCache.getInstance().onEventMainThread(new LogoutEvent());
        TagCache.getInstance().onEventMainThread(new LogoutEvent());
    }

    @Test
    public void levelAndTagLeaveOnlyMatchingScenes() {
        ImageManager.init(RuntimeEnvironment.getApplication());
        Map<Long, ResourceMerger> resources = new HashMap<Long, ResourceMerger>();
        // Scenes 10, 11 and 12 have (level, tag) of (1, 1), (2, 1) and (1, 2), so each filter
        // alone would still leave two scenes.
        resources.put(ResourceType.HOT_TAG.getCode(), hotItems(ResourceType.HOT_TAG, 1, 2));
        resources.put(ResourceType.HOT_SCENE.getCode(), hotItems(ResourceType.HOT_SCENE, 10, 11, 12));
        ResourceCache.getInstance().putResources(resources);
        Map<Long, Tag> tags = new HashMap<Long, Tag>();
        tags.put(1L, new Tag(1L, "Travel"));
        tags.put(2L, new Tag(2L, "Work"));
        TagCache.getInstance().addTagsAndRefresh(tags);
        Map<Long, SceneUpdate> scenes = new HashMap<Long, SceneUpdate>();
        scenes.put(10L, scene(10, 1, 1));
        scenes.put(11L, scene(11, 2, 1));
        scenes.put(12L, scene(12, 1, 2));
        scenes.get(12L).setPubTime(10L); // published with scene 10, as often: both are listed
        SceneCache.getInstance().addScenesAndDispatch(scenes);

        HotSceneMoreActivity activity = Robolectric.buildActivity(HotSceneMoreActivity.class).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        ListAdapter rows = list.getAdapter();
        // One header row plus the three hot scenes.
        assertEquals(1 + 3, rows.getCount());

        // Row 0 is the SelectLayout filter bar. Position 1 in its level strip picks the first
        // level.
        SelectLayout header = (SelectLayout) rows.getView(0, null, list);
        MyHorizontialListView levels = (MyHorizontialListView) header.findViewById(R.id.select_level);
        levels.performItemClick(levels.getChildAt(1), 1, 1);
        idle();
        MyHorizontialListView types = (MyHorizontialListView) header.findViewById(R.id.select_type);
        // The tag strip shows the tags in TagCache order, starting at position 1. If the cache
        // holds tag 1 first, travel is 1; otherwise tag 1 sits second and travel is 2.
        int travel = TagCache.getInstance().getTag(0).getId() == 1L ? 1 : 2;
        types.performItemClick(types.getChildAt(travel), travel, travel);
        idle();

        // Only scene 10 passes both filters: scene 11 is level 2 and scene 12 has tag 2.
        assertEquals(1 + 1, rows.getCount());
        assertEquals(10L, ((SceneUpdate) rows.getItem(1)).getId().longValue());
        // The header text joins the chosen level, tag and sort names with dots.
        assertEquals("Beginner.Travel.Newest",
                ((TextView) activity.findViewById(R.id.head_text)).getText().toString());
    }
}
