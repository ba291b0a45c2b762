/*
 * Caches scenes by id and derives two ordered id lists from them: recommended scenes and hot
 * scenes. Each list is built by joining the item list that ResourceCache holds for a resource type
 * with the scenes already cached here. The add methods store or merge incoming scenes first, then
 * rebuild one or both lists, posting RecommendedScenesEvent or HotScenesEvent when a list has
 * entries. Single-scene loads go through SceneLoader objects, tracked per scene id until
 * finishSceneRequest or cancelSceneRequest posts SceneLoadedEvent. A LogoutEvent resets the filter
 * and empties the lists and the scene map.
 */
package com.minelor.trump.manager;

import android.content.Context;

import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.protocol.HotScenesEvent;
import com.minelor.trump.protocol.SceneLoadedEvent;
import com.minelor.trump.protocol.RecommendedScenesEvent;
import com.minelor.trump.loading.SceneLoader;
import com.minelor.trump.model.Resource;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedSet;
import java.util.TreeSet;

import de.greenrobot.event.EventBus;

public class SceneCache {
	private static SceneCache instance = new SceneCache();
	/**
	 * These three fields hold the filter last applied by filterHotScenes, and dispatchHotScenes
	 * reapplies them; 0 means no filter for sceneType and for tagId.
	 */
	private int sceneType = 0;
	private long tagId = 0;
	private boolean byTime = true;
	/**
	 * Ordered ids into scenesById; getRecommendedScene and getHotScene index into these lists.
	 */
	private List<Long> recommendedIds = new ArrayList<Long>();
	private List<Long> hotIds = new ArrayList<Long>();
	private Map<Long, SceneUpdate> scenesById = new HashMap<Long, SceneUpdate>();
	/**
	 * Holds at most one loader per scene id; an entry stays until finishSceneRequest or
	 * cancelSceneRequest removes it.
	 */
	private Map<Long, SceneLoader> pendingRequests = new HashMap<Long, SceneLoader>();

	public static SceneCache getInstance() {
		return instance;
	}

	private void refreshRecommended() {
		// Scenes that tie on pubTime and pcnt are ordered by id, so each of them reaches
		// recommendedIds.
		SortedSet<SceneUpdate> scenes = new TreeSet<SceneUpdate>(new SceneComparator(true));
		// Only scenes already in scenesById get listed, so scenes must be stored before this runs.
		Map<Long, ItemUpdate> res = ResourceCache.getInstance()
				.getItems(ResourceType.RECOMMENDED_HOT_SCENE);
		// With no items at all the method returns before clearing, so the previous list survives.
		if (res == null || res.size() <= 0) {
			return;
		}
		Iterator<Entry<Long, ItemUpdate>> ir = res.entrySet().iterator();
		while (ir.hasNext()) {
			Entry<Long, ItemUpdate> entry = ir.next();
			ItemUpdate item = entry.getValue();
			Long sid = item.getDataId();
			SceneUpdate scene = scenesById.get(sid);
			if (scene != null) {
				scenes.add(scene);
			}
		}

		recommendedIds.clear();
		// If items exist but none of their scenes are cached, the list stays empty and no event is
		// posted.
		if (scenes.size() <= 0) {
			return;
		}

		for (SceneUpdate scene : scenes) {
			recommendedIds.add(scene.getId());
		}
		EventBus.getDefault().post(new RecommendedScenesEvent(ErrorCode.NO_ERROR.getCode(), ""));
	}

	/**
	 * Reruns the last filter, so newly added scenes keep the last chosen level, tag and order. The
	 * event is posted only when at least one scene passes.
	 */
	private void dispatchHotScenes() {
		filterHotScenes(sceneType, tagId, byTime);
		if (hotIds.size() > 0) {
			EventBus.getDefault().post(new HotScenesEvent(ErrorCode.NO_ERROR.getCode(), ""));
		}
	}

	/**
	 * Returns 1 at once when a load for this id is already pending, so the same scene is never
	 * loaded twice in parallel. Otherwise the loader's start result is returned: a positive value
	 * keeps the loader pending, and 0 unregisters it immediately.
	 */
	public int requestScene(long sceneId, boolean bTitleOnly, boolean bFull) {
		assert (sceneId > 0);
		int ret = 1;
		if (pendingRequests.containsKey(sceneId)) {
			return 1;
		}
		SceneLoader sl = new SceneLoader(sceneId, bTitleOnly, bFull);
		ret = sl.start();
		if (ret > 0) {
			pendingRequests.put(sceneId, sl);
		} else if (ret == 0) {
			sl.unregister();
		}
		return ret;
	}

	/**
	 * The index is a position in the sorted recommended list; an index past the end gives null.
	 */
	public SceneUpdate getRecommendedScene(int index) {
		if (recommendedIds.size() <= index) {
			return null;
		}
		long sceneId = recommendedIds.get(index);
		return scenesById.get(sceneId);
	}

	/**
	 * Cache lookup only; each hit also queues the scene with SyncScheduler.
	 */
	public SceneUpdate getScene(long sceneId) {
		SceneUpdate scene = scenesById.get(sceneId);
		if (scene != null) {
			SyncScheduler.getInstance().queueScene(scene);
		}
		return scene;
	}

	// returns the cached scenes that changed.
	public Map<Long, SceneUpdate> updateScenes(List<SceneUpdate> scenes) {
		// Null or empty input gives null. Scenes not in the cache are ignored and never added.
		if (scenes == null || scenes.size() <= 0) {
			return null;
		}
		Map<Long, SceneUpdate> ms = new HashMap<Long, SceneUpdate>();
		for (SceneUpdate su : scenes) {
			SceneUpdate cacheSu = scenesById.get(su.getId());
			if (cacheSu != null) {
				if (cacheSu.mergeFrom(su)) {
					ms.put(cacheSu.getId(), cacheSu);
				}
			}
		}
		return ms;
	}

	/**
	 * Rebuilds hotIds from the HOT_SCENE items. A scene stays if it is cached, its level equals
	 * sceneType (0 accepts any) and its group ids contain tagId (0 accepts any). For example,
	 * sceneType 2 with tagId 7 keeps a level-2 scene in groups [3, 7] and drops one in [3]. No
	 * event is posted here.
	 */
	public void filterHotScenes(int sceneType, long tagId, boolean byTime) {
		SortedSet<SceneUpdate> scenes = new TreeSet<SceneUpdate>(new SceneComparator(byTime));
		Map<Long, ItemUpdate> res = ResourceCache.getInstance().getItems(ResourceType.HOT_SCENE);
		// With no HOT_SCENE items the method returns before touching hotIds or the stored filter.
		if (res == null || res.size() <= 0) {
			return;
		}
		Iterator<Entry<Long, ItemUpdate>> ir = res.entrySet().iterator();
		while (ir.hasNext()) {
			Entry<Long, ItemUpdate> entry = ir.next();
			ItemUpdate item = entry.getValue();
			Long sid = item.getDataId();
			SceneUpdate scene = scenesById.get(sid);
			if (scene == null) {
				continue;
			}
			if (sceneType != 0) {
				if (scene.getLevel() != sceneType) {
					continue;
				}
			}

			if (tagId != 0) {
				if (scene.getGroupIds() == null || !scene.getGroupIds().contains(tagId)) {
					continue;
				}
			}

			scenes.add(scene);
		}

		hotIds.clear();
		if (scenes.size() > 0) {
			for (SceneUpdate scene : scenes) {
				hotIds.add(scene.getId());
			}
		}
		// Stored only after a rebuild, so dispatchHotScenes can repeat this filter.
		this.sceneType = sceneType;
		this.tagId = tagId;
		this.byTime = byTime;
	}

	public void finishSceneRequest(long id, int errorCode, String errMsg) {
		// Removes and unregisters the loader for this id, then reports the given result in a
		// SceneLoadedEvent.
		SceneLoader sl = pendingRequests.remove(id);
		assert sl != null;
		sl.unregister();

		EventBus.getDefault().post(new SceneLoadedEvent(errorCode, errMsg, id));
	}

	public void register(Context ctx) {
		// Subscribes the LogoutEvent handler with priority 50.
		EventBus.getDefault().register(this, 50);
	}

	/**
	 * Stores one scene the way storeScenes does but rebuilds no list; a known id is merged into
	 * the cached object.
	 */
	public void putScene(SceneUpdate scene) {
		if (scenesById.containsKey(scene.getId())) {
			SceneUpdate su = scenesById.get(scene.getId());
			assert su != null;
			su.mergeFrom(scene);
		} else {
			scenesById.put(scene.getId(), scene);
		}
	}

	public void addScenes(Map<Long, SceneUpdate> scenes) {
		storeScenes(scenes);
		refreshRecommended();
		dispatchHotScenes();
	}

	public int recommendedStatus() {
		// Returns -1 when logged out, 0 when the list is ready, and 1 after asking ResourceCache
		// to sync. Every call made while the list is empty asks again.
		if (!AccountManager.getInstance().isLoggedIn()) {
			return -1;
		}
		if (recommendedIds.size() > 0) {
			return 0;
		}
		ResourceCache.getInstance().beginRecommendedSync(ResourceType.RECOMMENDED_HOT_SCENE);
		return 1;
	}

	public SceneUpdate getHotScene(int index) {
		if (hotIds.size() <= index) {
			return null;
		}
		long sceneId = hotIds.get(index);
		return scenesById.get(sceneId);
	}

	public void addScenesAndRecommend(Map<Long, SceneUpdate> scenes) {
		// Like addScenes, but rebuilds only the recommended list.
		storeScenes(scenes);
		refreshRecommended();
	}

	public boolean hasScene(long id) {
		return scenesById.containsKey(id);
	}

	public int recommendedCount() {
		Resource res = ResourceCache.getInstance().getResource(ResourceType.RECOMMENDED_HOT_SCENE);
		int count = recommendedIds.size();
		// Caps the count at the resource's max count; for example, 25 ids with a max of 20 gives
		// 20.
		if (count > res.getMaxCount()) {
			count = res.getMaxCount().intValue();
		}
		return count;
	}

	public void cancelSceneRequest(long id) {
		// Same cleanup as finishSceneRequest, but the event always reports success.
		SceneLoader sl = pendingRequests.remove(id);
		assert sl != null;
		sl.unregister();

		EventBus.getDefault().post(
				new SceneLoadedEvent(ErrorCode.NO_ERROR.getCode(), "", id));
	}

	public void addScenesAndDispatch(Map<Long, SceneUpdate> scenes) {
		// Like addScenes, but rebuilds only the hot list.
		storeScenes(scenes);
		dispatchHotScenes();
	}

	public int hotStatus() {
		// Same -1/0/1 contract as recommendedStatus, applied to the hot list.
		if (!AccountManager.getInstance().isLoggedIn()) {
			return -1;
		}
		if (hotIds.size() > 0) {
			return 0;
		}
		ResourceCache.getInstance().beginRecommendedSync(ResourceType.HOT_SCENE);
		return 1;
	}

	/**
	 * Inserts new scenes and merges known ones into the cached object; map keys are ignored in
	 * favour of each scene's own id.
	 */
	public void storeScenes(Map<Long, SceneUpdate> scenes) {
		assert scenes != null;
		Iterator<Entry<Long, SceneUpdate>> ir = scenes.entrySet().iterator();
		while (ir.hasNext()) {
			Entry<Long, SceneUpdate> entry = ir.next();
			SceneUpdate scene = entry.getValue();
			if (!scenesById.containsKey(scene.getId())) {
				scenesById.put(scene.getId(), scene);
			} else {
				scenesById.get(scene.getId()).mergeFrom(scene);
			}
		}
	}

	public int hotCount() {
		// Unlike recommendedCount, this count is not capped by the resource's max count.
		return hotIds.size();
	}

	public void onEventMainThread(LogoutEvent ev) {
		// Restores the default filter (any level, any tag, ordered by time) and drops all cached
		// scenes.
		sceneType = 0;
		tagId = 0;
		byTime = true;
		recommendedIds.clear();
		hotIds.clear();
		scenesById.clear();
	}
}
