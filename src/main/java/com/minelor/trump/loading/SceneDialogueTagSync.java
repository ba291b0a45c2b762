/*
 * Syncs recommended scenes, recommended dialogues and hot tags, following the same stages as
 * SceneDialogueSync. Tags are requested in the first step alongside dialogues, so their reply may
 * come before or after the other reads. Success ends with beginHotSync. An error cancels pending
 * requests, resets to INIT and calls finishRecommendedSync.
 */
package com.minelor.trump.loading;

import com.minelor.trump.api.ReadDialogueRequester;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.api.ReadTagHelper;
import com.minelor.trump.api.ReadUserHelper;
import com.minelor.trump.api.ResourceSyncHelper;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.ResourceType;
import com.minelor.trump.model.Resource;
import com.minelor.trump.util.ErrorCode;

public class SceneDialogueTagSync extends ResourceSyncer {
	/**
	 * Returns 0 once the sync request is sent, or -1 if any of the three cached resources is
	 * missing or the id is not positive.
	 */
	public int start() {
		int requestId = 0;
		ResourceCache cache = ResourceCache.getInstance();
		Resource scneres = cache.getResource(ResourceType.RECOMMENDED_HOT_SCENE);
		Resource diares = cache.getResource(ResourceType.RECOMMENDED_HOT_DIALOGUE);
		Resource tagres = cache.getResource(ResourceType.HOT_TAG);
		if (scneres == null || diares == null || tagres == null) {
			return -1;
		}

		requestId = ResourceSyncHelper.syncResources(scneres, diares, tagres);
		if (requestId > 0) {
			resourceRequestId = requestId;
			state = SyncState.SYNCING_RESOURCE;
		}

		return requestId > 0 ? 0 : -1;
	}

	@Override
	protected void finishWithError(SyncStep step, int errno, String errmsg) {
		cancelRequests();
		state = SyncState.INIT;
		ResourceCache.getInstance().finishRecommendedSync(errno, errmsg);
	}

	@Override
	protected void advance(SyncStep step) {
		if (state == SyncState.INIT) {
			return;
		}

		if (state == SyncState.SYNCING_RESOURCE) {
			assert step == SyncStep.RESOURCE_SYNCED;
			long resourceType = ResourceType.HOT_TAG.getCode();
			ResourceCache.getInstance().collectUncachedIds(resourceType,
					tagIds, null, null);
			if (tagIds.size() > 0) {
				int tags_reqid = ReadTagHelper.readTags(tagIds);
				if (tags_reqid > 0) {
					// State stays SYNCING_RESOURCE until the dialogue branch below moves it.
					tagRequestId = tags_reqid;
				} else {
					finishWithError(step, ErrorCode.INTERNAL_ERROR.getCode(),
							"");
					return;
				}
			}

			resourceType = ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode();
			ResourceCache.getInstance().collectUncachedIds(resourceType,
					dialogueIds, sceneIds, userIds);
			if (dialogueIds.size() > 0) {
				int di_reqid = ReadDialogueRequester.requestReadDialogue(
						dialogueIds, 5);
				if (di_reqid > 0) {
					dialogueRequestId = di_reqid;
					state = SyncState.UPDATING_RESOURCE;
				} else {
					// Nothing follows in this branch, so the method ends after the error.
					finishWithError(step, ErrorCode.INTERNAL_ERROR.getCode(),
							"");
				}
			} else {
				// Example: tags requested but no dialogues, scenes or users needed;
				// finishIfComplete then waits because tagRequestId is nonzero, and the TAG_UPDATED
				// reply completes the sync.
				state = SyncState.UPDATING_RESOURCE;
				advance(SyncStep.DIALOGUE_UPDATED);
			}
		} else if (state == SyncState.UPDATING_RESOURCE) {
			if (step == SyncStep.DIALOGUE_UPDATED) {
				long resourceType = ResourceType.RECOMMENDED_HOT_SCENE.getCode();
				ResourceCache.getInstance().collectUncachedIds(resourceType,
						sceneIds, null, null);
				boolean needRead = false;
				if (sceneIds.size() > 0) {
					// Any pending tag request stays outstanding alongside these reads.
					int sc_reqid = ReadSceneHelper.readScenes(sceneIds, 5);
					if (sc_reqid > 0) {
						sceneRequestId = sc_reqid;
						needRead = true;
					} else {
						finishWithError(step, ErrorCode.INTERNAL_ERROR
								.getCode(), "");
						return;
					}
				}

				if (userIds.size() > 0) {
					int us_reqid = ReadUserHelper.readUsers(userIds, 5);
					if (us_reqid > 0) {
						userRequestId = us_reqid;
						needRead = true;
					} else {
						finishWithError(step, ErrorCode.INTERNAL_ERROR
								.getCode(), "");
						return;
					}
				}

				if (!needRead) {
					finishIfComplete();
				}
			} else {
				assert step == SyncStep.USER_UPDATED
						|| step == SyncStep.SCENE_UPDATED
						|| step == SyncStep.TAG_UPDATED;
				// Each of these replies rechecks completion, which waits until every requested set
				// has its reply.
				finishIfComplete();
			}

		} else {
			assert state == SyncState.RESOURCE_READY;
		}
	}

	/**
	 * Also waits on tags: a tag set that was requested must have its reply, even an empty one.
	 */
	private void finishIfComplete() {
		if (state.ordinal() > SyncState.SYNCING_RESOURCE.ordinal()
				&& !(dialogueIds.size() > 0 && dialogueRequestId != 0)
				&& !(sceneIds.size() > 0 && sceneRequestId != 0)
				&& !(userIds.size() > 0 && userRequestId != 0)
				&& !(tagIds.size() > 0 && tagRequestId != 0)
				) {
			if (!(resourceRequestId == 0 && dialogueRequestId == 0
					&& sceneRequestId == 0 && userRequestId == 0 && tagRequestId == 0)) {
				assert false;
			}
			applyResources();
			state = SyncState.RESOURCE_READY;
			// Runs once all requested sets have replies, after the caches are updated.
			ResourceCache.getInstance().beginHotSync();
		}
	}
}
