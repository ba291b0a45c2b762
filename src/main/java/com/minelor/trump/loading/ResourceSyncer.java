/*
 * Base for multi-step syncs that fetch resource lists, then the dialogues, scenes, users and tags
 * they reference. Results are collected in maps and then pushed into the caches. Each reply
 * handler accepts an event only when its tag equals the matching request id field. It then zeroes
 * that field, merges the results, and calls the subclass's advance with its step, or
 * finishWithError on a failing code. Subclasses send the requests and store their ids. The
 * constructor registers on the bus, so unregister must be called to release the instance.
 */
package com.minelor.trump.loading;

import de.greenrobot.event.EventBus;
import com.minelor.trump.api.DataLoader;
import com.minelor.trump.api.ReadDialogueRequester;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.api.ReadTagHelper;
import com.minelor.trump.api.ReadUserHelper;
import com.minelor.trump.api.ResourceSyncHelper;
import com.minelor.trump.protocol.CourseMapResponse;
import com.minelor.trump.protocol.DialogueListResponse;
import com.minelor.trump.protocol.LessonListResponse;
import com.minelor.trump.protocol.TagListResponse;
import com.minelor.trump.protocol.UserListResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.ResourceType;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ResourceSyncer {
	/**
	 * Read and moved by subclasses; the handlers here never change it.
	 */
	protected SyncState state = SyncState.INIT;
	/**
	 * Stays null until a CourseMapResponse succeeds; applyResources dereferences it, so it must
	 * run only after that reply.
	 */
	protected Map<Long, ResourceMerger> resources = null;
	protected Map<Long, SceneUpdate> scenes = new HashMap<Long, SceneUpdate>();
	/**
	 * Each id set holds ids still to fetch; subclasses fill them, and the dialogue handler adds
	 * referenced scene and user ids.
	 */
	protected Set<Long> sceneIds = new HashSet<Long>();
	protected Map<Long, DialogueUpdate> dialogues = new HashMap<Long, DialogueUpdate>();
	protected Set<Long> dialogueIds = new HashSet<Long>();
	protected Map<Long, User> users = new HashMap<Long, User>();
	protected Set<Long> userIds = new HashSet<Long>();
	protected Map<Long, Tag> tags = new HashMap<Long, Tag>();
	protected Set<Long> tagIds = new HashSet<Long>();

	/**
	 * Each request id is 0 when no request of that kind is outstanding.
	 */
	protected int resourceRequestId = 0;
	protected int sceneRequestId = 0;
	protected int dialogueRequestId = 0;
	protected int userRequestId = 0;
	protected int tagRequestId = 0;

	public ResourceSyncer() {
		// subscribe to bus events with priority 50
		EventBus.getDefault().register(this, 50);
	}

	/**
	 * Called by the reply handlers on a failing code, with the step that failed.
	 */
	protected abstract void finishWithError(SyncStep step, int errno,
			String errmsg);

	/**
	 * Called by the reply handlers after each successful reply has been merged.
	 */
	protected abstract void advance(SyncStep step);

	/**
	 * Pushes fetched data to each cache whose resource type has items. DataLoader.saveAll runs only if a
	 * scene or dialogue type had items.
	 */
	protected void applyResources() {
		// Becomes true only for scene or dialogue types; tags or users alone do not trigger
		// saveAll.
		boolean dataUpdated = false;
		ResourceMerger resMerger = resources
				.get(ResourceType.RECOMMENDED_HOT_SCENE.getCode());
		if (resMerger != null && resMerger.getItems() != null
				&& resMerger.getItems().size() > 0) {
			SceneCache.getInstance().addScenesAndRecommend(scenes);
			dataUpdated = true;
		}

		resMerger = resources.get(ResourceType.HOT_SCENE.getCode());
		if (resMerger != null && resMerger.getItems() != null
				&& resMerger.getItems().size() > 0) {
			SceneCache.getInstance().addScenesAndDispatch(scenes);
			dataUpdated = true;
		}
		// Scene ids are cleared whether or not a scene type had items.
		sceneIds.clear();

		resMerger = resources.get(ResourceType.RECOMMENDED_HOT_DIALOGUE
				.getCode());
		if (resMerger != null && resMerger.getItems() != null
				&& resMerger.getItems().size() > 0) {
			DialogueManager.getInstance().updateRecommended(dialogues);
			dataUpdated = true;
		}

		resMerger = resources.get(ResourceType.HOT_DIALOGUE.getCode());
		if (resMerger != null && resMerger.getItems() != null
				&& resMerger.getItems().size() > 0) {
			DialogueManager.getInstance().updateHot(dialogues);
			dataUpdated = true;
		}
		dialogueIds.clear();

		resMerger = resources.get(ResourceType.HOT_TAG.getCode());
		if (resMerger != null && resMerger.getItems() != null
				&& resMerger.getItems().size() > 0) {
			TagCache.getInstance().addTagsAndRefresh(tags);
			// Tag ids are cleared only when the hot tag type had items.
			tagIds.clear();
		}

		// Users are pushed whenever any were fetched, independent of resource types.
		if (users.size() > 0) {
			AccountManager.getInstance().addUsers(users);
			userIds.clear();
		}

		if (dataUpdated) {
			DataLoader.saveAll(AccountManager.getInstance().getCurrentUserId(),
					resources, scenes, dialogues, users, tags);
		}
	}

	/**
	 * Cancels only request kinds whose id is nonzero and discards their partial results; the
	 * resources map is left as it is.
	 */
	protected void cancelRequests() {
		if (resourceRequestId != 0) {
			ResourceSyncHelper.cancelSync(resourceRequestId);
			resourceRequestId = 0;
		}
		if (sceneRequestId != 0) {
			ReadSceneHelper.cancelScenes(sceneRequestId);
			sceneRequestId = 0;
			scenes.clear();
			sceneIds.clear();
		}
		if (dialogueRequestId != 0) {
			ReadDialogueRequester.cancelReadDialogue(dialogueRequestId);
			dialogueRequestId = 0;
			dialogues.clear();
			dialogueIds.clear();
		}
		if (userRequestId != 0) {
			ReadUserHelper.cancelUsers(userRequestId);
			userRequestId = 0;
			users.clear();
			userIds.clear();
		}
		if (tagRequestId != 0) {
			ReadTagHelper.cancelTags(tagRequestId);
			tagRequestId = 0;
			tags.clear();
			tagIds.clear();
		}
	}

	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(CourseMapResponse evt) {
		if (evt.getTag() != resourceRequestId) {
			return;
		}

		resourceRequestId = 0;
		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			// A sync instance expects a single resource reply, since resources must still be null.
			assert evt.getCourses() != null && resources == null;
			Map<Long, ResourceMerger> ress = evt.getCourses();
			// Stored in ResourceCache before advance, which reads the cached resources to collect
			// ids.
			ResourceCache.getInstance().putResources(ress);
			resources = ress;
			advance(SyncStep.RESOURCE_SYNCED);
		} else {
			finishWithError(SyncStep.RESOURCE_SYNCED, evt.getCode(),
					evt.getMsg());
		}
	}

	public void onEventMainThread(LessonListResponse evt) {
		if (evt.getTag() != sceneRequestId) {
			return;
		}

		sceneRequestId = 0;
		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			List<SceneUpdate> scns = evt.getLessons();
			// A null list is treated as empty, and the step still advances.
			if (scns != null) {
				for (SceneUpdate scn : scns) {
					scenes.put(scn.getId(), scn);
				}
			}

			advance(SyncStep.SCENE_UPDATED);
		} else {
			finishWithError(SyncStep.SCENE_UPDATED, evt.getCode(), evt.getMsg());
		}
	}

	public void onEventMainThread(TagListResponse evt) {
		if (evt.getTag() != tagRequestId) {
			return;
		}

		tagRequestId = 0;
		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			List<Tag> lst = evt.getTags();
			if (lst != null) {
				for (Tag tag : lst) {
					tags.put(tag.getId(), tag);
				}
			}

			advance(SyncStep.TAG_UPDATED);
		} else {
			finishWithError(SyncStep.TAG_UPDATED, evt.getCode(), evt.getMsg());
		}
	}

	public void onEventMainThread(UserListResponse evt) {
		if (evt.getTag() != userRequestId) {
			return;
		}

		userRequestId = 0;
		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			List<User> lst = evt.getUsers();
			if (lst != null) {
				for (User user : lst) {
					users.put(user.getId(), user);
				}
			}

			advance(SyncStep.USER_UPDATED);

		} else {
			finishWithError(SyncStep.USER_UPDATED, evt.getCode(), evt.getMsg());
		}
	}

	/**
	 * For each dialogue, queues its scene and user unless already cached or queued. For example,
	 * two dialogues in uncached scene 7 by uncached user 3 yield sceneIds {7} and userIds {3}.
	 */
	public void onEventMainThread(DialogueListResponse evt) {
		if (evt.getTag() != dialogueRequestId) {
			return;
		}

		dialogueRequestId = 0;
		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			List<DialogueUpdate> lst = evt.getDialogues();
			if (lst != null) {
				for (DialogueUpdate dia : lst) {
					dialogues.put(dia.getId(), dia);
					if (!SceneCache.getInstance().hasScene(dia.getSceneId())
							&& !sceneIds.contains(dia.getSceneId())) {
						sceneIds.add(dia.getSceneId());
					}
					if (!AccountManager.getInstance()
							.hasUser(dia.getUserId())
							&& !userIds.contains(dia.getUserId())) {
						userIds.add(dia.getUserId());
					}
				}
			}

			advance(SyncStep.DIALOGUE_UPDATED);
		} else {
			finishWithError(SyncStep.DIALOGUE_UPDATED, evt.getCode(),
					evt.getMsg());
		}
	}
}
