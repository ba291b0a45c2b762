/*
 * Holds the hot and recommended resource lists, each as a ResourceMerger keyed by resource id, and
 * steps their loading through SyncState. A LoginEvent in INIT starts a database load. finishDbLoad
 * then starts the recommended sync, and beginHotSync replaces it with the hot sync. Finishing or
 * ending a sync returns to SYNC_RESOURCE_DONE. From INIT or SYNC_RESOURCE_DONE,
 * beginRecommendedSync or a newer version seen by syncStaleResources starts the recommended sync
 * again. A LogoutEvent stops every task that is set, clears the cache and returns to INIT.
 */
package com.minelor.trump.manager;

import android.content.Context;

import de.greenrobot.event.EventBus;
import com.minelor.trump.protocol.HotTagsEvent;
import com.minelor.trump.protocol.LoginEvent;
import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.protocol.HotScenesEvent;
import com.minelor.trump.protocol.HotDialoguesEvent;
import com.minelor.trump.protocol.RecommendedScenesEvent;
import com.minelor.trump.protocol.RecommendedDialoguesEvent;
import com.minelor.trump.loading.HotDataLoader;
import com.minelor.trump.loading.SceneDialogueSync;
import com.minelor.trump.loading.SceneDialogueTagSync;
import com.minelor.trump.model.Item;
import com.minelor.trump.model.Resource;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.ResourceUpdate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ResourceCache 
{
    private static ResourceCache instance = new ResourceCache();

    private SyncState state = SyncState.INIT;
    private Map<Long, ResourceMerger> resources = new HashMap<Long, ResourceMerger>();
    private HotDataLoader dbLoadTask = null;
    private SceneDialogueTagSync recommendedSyncTask = null;
    private SceneDialogueSync hotSyncTask = null;

    public static ResourceCache getInstance()
    {
        return instance;
    }

    /**
     * Maps a numeric id to its ResourceType by code, for example 6 to RECOMMENDED_HOT_SCENE. Any
     * unlisted id, such as 1 or 5, maps to null.
     */
    private ResourceType toResourceType(long resourceId)
    {
        ResourceType resourceType;

        if (resourceId == ResourceType.HOT_SCENE.getCode()) {
            resourceType = ResourceType.HOT_SCENE;
        } else if (resourceId == ResourceType.HOT_DIALOGUE.getCode()) {
            resourceType = ResourceType.HOT_DIALOGUE;
        } else if (resourceId == ResourceType.HOT_TAG.getCode()) {
            resourceType = ResourceType.HOT_TAG;
        } else if (resourceId == ResourceType.RECOMMENDED_HOT_SCENE.getCode()) {
            resourceType = ResourceType.RECOMMENDED_HOT_SCENE;
        } else if (resourceId == ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode()) {
            resourceType = ResourceType.RECOMMENDED_HOT_DIALOGUE;
        } else {
            resourceType = null;
        }

        return resourceType;
    }
    
    private void syncIfStale(ResourceType resourceType, long inputVersion)
    {
        // A check made during a database load or a running sync is dropped, not deferred.
        if (state != SyncState.INIT && state != SyncState.SYNC_RESOURCE_DONE) {
            return;
        }

        // The long code is boxed to Long, which matches the map's key type.
        ResourceMerger source = resources.get(resourceType.getCode());
        if (source == null) {
            return;
        }

        Resource localResource = source.getResource();
        if (localResource == null) {
            return;
        }

        // A null local version never starts a sync. Example: local version 3 and input 5 start the
        // recommended sync, while input 3 does nothing. Every stale type starts the same
        // SceneDialogueTagSync. Once one has started, the state check turns away the rest of the
        // syncStaleResources loop.
        if (localResource.getVer() != null && localResource.getVer() < inputVersion) {
            assert recommendedSyncTask == null;
            recommendedSyncTask = new SceneDialogueTagSync();
            recommendedSyncTask.start();
            state = SyncState.SYNCING_RECOMMENDED_HOT_RESOURCE;
        }
    }

    /**
     * Returns null when nothing is cached for the type.
     */
    public Resource getResource(ResourceType resourceType)
    {
        ResourceMerger source = resources.get(resourceType.getCode());
        if (source == null) {
            return null;
        }

        return source.getResource();
    }
    
    public void finishRecommendedSync(int code, String error)
    {
        // Each event is posted only while its kind has no entries. For example, the scene event is
        // skipped once recommendedCount is positive.
        if (DialogueManager.getInstance().getRecommendedCount() <= 0) {
            EventBus.getDefault().post(new RecommendedDialoguesEvent(code, error));
        }
        if (SceneCache.getInstance().recommendedCount() <= 0) {
            EventBus.getDefault().post(new RecommendedScenesEvent(code, error));
        }
        if (TagCache.getInstance().tagCount() <= 0) {
            EventBus.getDefault().post(new HotTagsEvent(code, error));
        }
        state = SyncState.SYNC_RESOURCE_DONE;
        recommendedSyncTask.unregister();
        recommendedSyncTask = null;
    }
    
    // Adds the ids of the resource's entries that are not cached yet; for dialogues
    // also the ids of their scenes and users, when those sets are given.
    public void collectUncachedIds(long resourceId, Set<Long> dataIds, 
                                    Set<Long> sceneIds, Set<Long> userIds)
    {
        // dataIds receives the uncached ids for every kind of resource. sceneIds and userIds may be
        // null to skip those lookups.
        assert dataIds != null;

        // Scenes are checked against SceneCache and dialogues against DialogueManager. Any other
        // id, including HOT_TAG's, is checked against TagCache.
        ResourceMerger source = resources.get(resourceId);
        if (source == null) {
            return;
        }

        ResourceUpdate resource = source.getResource();
        Map<Long, ItemUpdate> items = source.getItems();
        if (resource == null || items == null) {
            return;
        }

        for (Entry<Long, ItemUpdate> entry : items.entrySet()) {
            Item item = entry.getValue();
            if (resourceId == ResourceType.RECOMMENDED_HOT_SCENE.getCode() 
                || resourceId == ResourceType.HOT_SCENE.getCode()) {
                if (!SceneCache.getInstance().hasScene(item.getDataId())) {
                    dataIds.add(item.getDataId());
                }
            } else if (resourceId == ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode()
                        || resourceId == ResourceType.HOT_DIALOGUE.getCode()) {
                if (!DialogueManager.getInstance().containsDialogue(item.getDataId())) {
                    dataIds.add(item.getDataId());
                } else if (sceneIds != null || userIds != null) {
                    DialogueUpdate dialogue = DialogueManager.getInstance().getDialogue(item.getDataId());
                    assert dialogue != null;
                    if (sceneIds != null) {
                        if (!SceneCache.getInstance().hasScene(dialogue.getSceneId())) {
                            sceneIds.add(dialogue.getSceneId());
                        }
                    }
                    
                    if (userIds != null) {
                        if (!AccountManager.getInstance().hasUser(dialogue.getUserId())) {
                            userIds.add(dialogue.getUserId());
                        }
                    }
                }
            } else {
                if (!TagCache.getInstance().hasTag(item.getDataId())) {
                    dataIds.add(item.getDataId());
                }
            }
        }
    }
    
    public void register(Context context)
    {
        EventBus.getDefault().register(this, 50);
    }
    
    /**
     * Compares each listed resource's version with the cached one. A newer listed version starts
     * the recommended sync through syncIfStale.
     */
    public void syncStaleResources(List<Resource> generalResources)
    {
        if (generalResources == null || generalResources.size() <= 0 || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (Resource generalResource : generalResources) {
            if (generalResource == null || generalResource.getId() == null || generalResource.getVer() == null) {
                continue;
            }

            ResourceType resourceType = toResourceType(generalResource.getId());
            if (resourceType == null) {
                continue;
            }

            syncIfStale(resourceType, generalResource.getVer());
        }
    }

    public void putResources(Map<Long, ResourceMerger> newResources)
    {
        assert newResources != null && resources != null;
        for (Entry<Long, ResourceMerger> entry : newResources.entrySet()) {
            ResourceMerger merger = entry.getValue();
            // Keyed by the resource's own id, not the incoming map key. An existing merger absorbs
            // the new one, so the stored instance is kept.
            ResourceMerger oldMerger = resources.get(merger.getResource().getId());
            if (oldMerger != null) {
                oldMerger.mergeFrom(merger);
            } else {
                resources.put(merger.getResource().getId(), merger);
            }
        }
    }

    public Map<Long, ItemUpdate> getItems(ResourceType resourceType)
    {
        ResourceMerger source = resources.get(resourceType.getCode());
        if (source == null) {
            return null;
        }

        return source.getItems();
    }

    public void beginHotSync()
    {
        // Acts only while the recommended sync runs. It then drops that task before starting the
        // hot sync.
        if (state != SyncState.SYNCING_RECOMMENDED_HOT_RESOURCE) {
            return;
        }

        recommendedSyncTask.unregister();
        recommendedSyncTask = null;

        assert hotSyncTask == null;
        hotSyncTask = new SceneDialogueSync();
        hotSyncTask.start();
        state = SyncState.SYNCING_HOT_RESOURCE;
    }

    public void finishHotSync(int code, String error)
    {
        if (DialogueManager.getInstance().getHotCount() <= 0) {
            EventBus.getDefault().post(new HotDialoguesEvent(code, error));
        }
        if (SceneCache.getInstance().hotCount() <= 0) {
            EventBus.getDefault().post(new HotScenesEvent(code, error));
        }
        state = SyncState.SYNC_RESOURCE_DONE;
        hotSyncTask.unregister();
        hotSyncTask = null;
    }

    public void endHotSync()
    {
        // Unlike finishHotSync, this ends the hot sync without posting any events, and only while
        // the hot sync is running.
        if (state != SyncState.SYNCING_HOT_RESOURCE) {
            return;
        }
        assert hotSyncTask != null;
        hotSyncTask.unregister();
        hotSyncTask = null;
        state = SyncState.SYNC_RESOURCE_DONE;
    }
    
    public void beginRecommendedSync(ResourceType resourceType)
    {
        // Starts only from INIT or SYNC_RESOURCE_DONE. Calls made during a load or a sync are
        // ignored.
        if (state != SyncState.INIT && state != SyncState.SYNC_RESOURCE_DONE) {
            return;
        }

        assert recommendedSyncTask == null;
        recommendedSyncTask = new SceneDialogueTagSync();
        recommendedSyncTask.start();
        state = SyncState.SYNCING_RECOMMENDED_HOT_RESOURCE;
    }

    public void finishDbLoad()
    {
        // Ignored unless a database load is running, so a completion that arrives after logout has
        // reset the state changes nothing. A completed load leads straight into the recommended
        // sync.
        if (state != SyncState.LOADING_RESOURCE_FROM_DB) {
            return;
        }
        
        dbLoadTask.stop();
        dbLoadTask = null;

        assert recommendedSyncTask == null;
        recommendedSyncTask = new SceneDialogueTagSync();
        recommendedSyncTask.start();
        state = SyncState.SYNCING_RECOMMENDED_HOT_RESOURCE;
    }
    
    public void onEventMainThread(LogoutEvent response)
    {
        // A load or sync still running for the signed-out user is stopped, so its late replies
        // change nothing.
        if (dbLoadTask != null) {
            dbLoadTask.stop();
            dbLoadTask = null;
        }
        if (recommendedSyncTask != null) {
            recommendedSyncTask.unregister();
            recommendedSyncTask = null;
        }
        if (hotSyncTask != null) {
            hotSyncTask.unregister();
            hotSyncTask = null;
        }
        resources.clear();
        // Back to INIT, so the next LoginEvent reloads from the database.
        state = SyncState.INIT;
    }
    
    public void onEventMainThread(LoginEvent holder)
    {
        // Only a LoginEvent arriving in INIT starts the DB load.
        if (state != SyncState.INIT) {
            return;
        }

        dbLoadTask = new HotDataLoader();
        dbLoadTask.requestHotData();
        state = SyncState.LOADING_RESOURCE_FROM_DB;
    }
}
