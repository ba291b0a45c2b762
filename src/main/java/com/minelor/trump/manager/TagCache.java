/*
 * Caches tags by id and keeps a list of hot tag ids taken from the HOT_TAG items in ResourceCache,
 * keeping only tags already stored here. addTagsAndRefresh stores the tags, then rebuilds that
 * list and posts HotTagsEvent when the list is non-empty. getTag indexes into the list, and a
 * LogoutEvent empties both collections.
 */
package com.minelor.trump.manager;

import android.content.Context;

import com.minelor.trump.protocol.HotTagsEvent;
import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import de.greenrobot.event.EventBus;

public class TagCache {
	private static TagCache instance = new TagCache();
	private List<Long> tagIds = new ArrayList<Long>();
	private Map<Long, Tag> tagsById = new HashMap<Long, Tag>();

	public static TagCache getInstance() {
		return instance;
	}

	private void refreshHotTags() {
		// List order follows the iteration order of ResourceCache's map, with no sorting applied.
		Map<Long, ItemUpdate> res = ResourceCache.getInstance().getItems(ResourceType.HOT_TAG);
		// With no items the method returns before clearing, so the old list is kept.
		if (res == null || res.size() <= 0) {
			return;
		}
		tagIds.clear();
		Iterator<Entry<Long, ItemUpdate>> ir = res.entrySet().iterator();
		while (ir.hasNext()) {
			Entry<Long, ItemUpdate> entry = ir.next();
			ItemUpdate item = entry.getValue();
			Long tagId = item.getDataId();
			Tag tag = tagsById.get(tagId);
			if (tag != null) {
				tagIds.add(tag.getId());
			}
		}

		if (tagIds.size() > 0) {
			EventBus.getDefault().post(
					new HotTagsEvent(ErrorCode.NO_ERROR.getCode(), ""));
		}
	}

	/**
	 * Index into the hot list; an index past the end gives null.
	 */
	public Tag getTag(int index) {
		if (tagIds.size() <= index) {
			return null;
		}
		long tagId = tagIds.get(index);
		return tagsById.get(tagId);
	}

	public Tag getTagById(long id) {
		return tagsById.get(id);
	}

	public void register(Context ctx) {
		EventBus.getDefault().register(this, 50);
	}

	public void addTagsAndRefresh(Map<Long, Tag> tags) {
		storeTags(tags);
		refreshHotTags();
	}

	public int hotTagStatus() {
		// Returns -1 when logged out, 0 when hot tags are ready, and 1 after starting a
		// ResourceCache sync.
		if (!AccountManager.getInstance().isLoggedIn()) {
			return -1;
		}
		if (tagIds.size() > 0) {
			return 0;
		}
		ResourceCache.getInstance().beginRecommendedSync(ResourceType.HOT_TAG);
		return 1;
	}

	/**
	 * The first copy wins: a cached tag is not replaced by a newer one with the same id.
	 */
	public void storeTags(Map<Long, Tag> tags) {
		assert tags != null;
		Iterator<Entry<Long, Tag>> ir = tags.entrySet().iterator();
		while (ir.hasNext()) {
			Entry<Long, Tag> entry = ir.next();
			Tag tag = entry.getValue();
			if (!tagsById.containsKey(tag.getId())) {
				tagsById.put(tag.getId(), tag);
			}
		}
	}

	public boolean hasTag(long id) {
		return tagsById.containsKey(id);
	}

	public int tagCount() {
		return tagIds.size();
	}

	public void onEventMainThread(LogoutEvent ev) {
		tagIds.clear();
		tagsById.clear();
	}
}
