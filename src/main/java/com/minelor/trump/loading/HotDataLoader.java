/*
 * Requests five hot and recommended resource lists for the signed-in user and spreads the
 * resulting bundle over the app's caches. The constructor subscribes the object to the default
 * EventBus, requestHotData sends the request, and the CourseBundleResponse handler receives the
 * answer on the main thread. The handler first makes sure each of the five resource codes has a
 * map entry. It then stores resources, tags, users, scenes, dialogues and local courses, and ends
 * with finishDbLoad. stop unsubscribes the object; until then the bus holds it and it keeps
 * handling bundles.
 */
package com.minelor.trump.loading;

import com.minelor.trump.api.DataLoader;
import com.minelor.trump.protocol.CourseBundleResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.ResourceType;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.ResourceUpdate;
import com.minelor.trump.scene.SceneUpdate;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class HotDataLoader
{
    public HotDataLoader()
    {
        // Priority 50 puts this subscriber ahead of lower-priority subscribers to the same event
        // on the default bus.
        EventBus.getDefault().register(this, 50);
    }

    public void stop()
    {
        EventBus.getDefault().unregister(this);
    }

    public void requestHotData()
    {
        // The user id must be positive; the assert checks this only when assertions are enabled.
        long id = AccountManager.getInstance().getCurrentUserId();
        assert id > 0;
        // One request carries all five resource codes; its answer is handled as a
        // CourseBundleResponse below.
        DataLoader.loadByIds(id,
                ResourceType.HOT_DIALOGUE.getCode(), ResourceType.HOT_SCENE.getCode(),
                ResourceType.HOT_TAG.getCode(),
                ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode(),
                ResourceType.RECOMMENDED_HOT_SCENE.getCode());
    }

    /**
     * Acts on every CourseBundleResponse posted to the bus, with no check of which request
     * produced it.
     */
    public void onEventMainThread(CourseBundleResponse response)
    {
        Map<Long, ResourceMerger> resourceMap = response.getCourses();
        assert resourceMap != null;
        // Any of the five codes that the response lacks gets an empty merger wrapping a fresh
        // ResourceUpdate, so ResourceCache always receives an entry for all five. Each
        // ResourceUpdate carries the code, the numbers shown and a display name. Example: a bundle
        // holding only HOT_TAG gets four entries added here, and HOT_TAG keeps its own.
        if (!resourceMap.containsKey(ResourceType.HOT_SCENE.getCode()))
        {
            ResourceUpdate resourceUpdate = new ResourceUpdate(ResourceType.HOT_SCENE.getCode(),
                    0L, 400L, false, "Hot Scene");
            resourceMap.put(ResourceType.HOT_SCENE.getCode(),
                    new ResourceMerger(resourceUpdate, new HashMap<>()));
        }
        if (!resourceMap.containsKey(ResourceType.HOT_DIALOGUE.getCode()))
        {
            ResourceUpdate resourceUpdate = new ResourceUpdate(ResourceType.HOT_DIALOGUE.getCode(),
                    0L, 400L, false, "Hot Dialogue");
            resourceMap.put(ResourceType.HOT_DIALOGUE.getCode(),
                    new ResourceMerger(resourceUpdate, new HashMap<>()));
        }
        if (!resourceMap.containsKey(ResourceType.HOT_TAG.getCode()))
        {
            ResourceUpdate resourceUpdate = new ResourceUpdate(ResourceType.HOT_TAG.getCode(),
                    0L, 20L, false, "Hot Tag");
            resourceMap.put(ResourceType.HOT_TAG.getCode(),
                    new ResourceMerger(resourceUpdate, new HashMap<>()));
        }
        if (!resourceMap.containsKey(ResourceType.RECOMMENDED_HOT_SCENE.getCode()))
        {
            ResourceUpdate resourceUpdate = new ResourceUpdate(
                    ResourceType.RECOMMENDED_HOT_SCENE.getCode(),
                    0L, 6L, false, "Recommended Scene");
            resourceMap.put(ResourceType.RECOMMENDED_HOT_SCENE.getCode(),
                    new ResourceMerger(resourceUpdate, new HashMap<>()));
        }
        if (!resourceMap.containsKey(ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode()))
        {
            ResourceUpdate resourceUpdate = new ResourceUpdate(
                    ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode(),
                    0L, 20L, false, "Recommended Dialogue");
            resourceMap.put(ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode(),
                    new ResourceMerger(resourceUpdate, new HashMap<>()));
        }
        // Resources go into the cache before any other part of the bundle is stored.
        ResourceCache.getInstance().putResources(resourceMap);
        Map<Long, Tag> tagMap = response.getTags();
        // Each cache is updated only when its part of the response is non-null and nonempty; local
        // courses are loaded even when there are none, so the course list is marked initialized.
        if (tagMap != null && tagMap.size() > 0)
        {
            TagCache.getInstance().addTagsAndRefresh(response.getTags());
        }
        Map<Long, User> userMap = response.getUsers();
        if (userMap != null && userMap.size() > 0)
        {
            AccountManager.getInstance().addUsers(response.getUsers());
        }
        Map<Long, SceneUpdate> sceneMap = response.getLessons();
        if (sceneMap != null && sceneMap.size() > 0)
        {
            SceneCache.getInstance().addScenes(response.getLessons());
        }
        Map<Long, DialogueUpdate> dialogueMap = response.getDialogues();
        if (dialogueMap != null && dialogueMap.size() > 0)
        {
            DialogueManager.getInstance().updateAll(response.getDialogues());
        }
        Map<Long, LocalCourse> localCourseMap = response.getLocalCourses();
        if (localCourseMap != null)
        {
            LocalCourseController.getInstance().loadCourses(localCourseMap);
        }
        // Runs last, once per response, after every other update and even when every part of the
        // bundle was empty.
        ResourceCache.getInstance().finishDbLoad();
    }
}
