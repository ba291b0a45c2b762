/*
 * Syncs the hot dialogue and hot scene resources. start requests the resource lists, and advance
 * moves through SYNCING_RESOURCE and UPDATING_RESOURCE to RESOURCE_READY. On the way it reads
 * uncached dialogues first, then the scenes and users they need. Success ends with endHotSync. An
 * error cancels pending requests, resets to INIT and calls finishHotSync.
 */
package com.minelor.trump.loading;

import com.minelor.trump.api.ReadDialogueRequester;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.api.ReadUserHelper;
import com.minelor.trump.api.ResourceSyncHelper;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.ResourceType;
import com.minelor.trump.model.Resource;
import com.minelor.trump.util.ErrorCode;

public class SceneDialogueSync extends ResourceSyncer {
	/**
	 * Returns 0 once the sync request is sent, or -1 if either cached resource is missing or the
	 * id is not positive; state stays INIT on failure.
	 */
	public int start() {
		int requestId = 0;
		ResourceCache cache = ResourceCache.getInstance();
		Resource diares = cache.getResource(ResourceType.HOT_DIALOGUE);
		Resource scneres = cache.getResource(ResourceType.HOT_SCENE);
		if (scneres == null || diares == null) {
			return -1;
		}

		requestId = ResourceSyncHelper.syncResources(diares, scneres);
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
		ResourceCache.getInstance().finishHotSync(errno, errmsg);
	}

	@Override
	protected void advance(SyncStep step) {
		// INIT means not started or already failed, so late replies are dropped.
		if (state == SyncState.INIT) {
			return;
		}

		if (state == SyncState.SYNCING_RESOURCE) {
			assert step == SyncStep.RESOURCE_SYNCED;
			long resourceType = ResourceType.HOT_DIALOGUE.getCode();
			ResourceCache.getInstance().collectUncachedIds(resourceType,
					dialogueIds, sceneIds, userIds);
			if (dialogueIds.size() > 0) {
				int di_reqid = ReadDialogueRequester.requestReadDialogue(
						dialogueIds, 5);
				if (di_reqid > 0) {
					dialogueRequestId = di_reqid;
					state = SyncState.UPDATING_RESOURCE;
				} else {
					finishWithError(step, ErrorCode.INTERNAL_ERROR.getCode(),
							"");
				}
			} else {
				// With no dialogues to read, the next stage runs at once through a recursive call.
				state = SyncState.UPDATING_RESOURCE;
				advance(SyncStep.DIALOGUE_UPDATED);
			}
		} else if (state == SyncState.UPDATING_RESOURCE) {
			if (step == SyncStep.DIALOGUE_UPDATED) {
				// Adds uncached hot scene ids to sceneIds, which may already hold scenes found by
				// the dialogue handler.
				long resourceType = ResourceType.HOT_SCENE.getCode();
				ResourceCache.getInstance().collectUncachedIds(resourceType,
						sceneIds, null, null);
				boolean needRead = false;
				if (sceneIds.size() > 0) {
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

				// Neither request was sent, so completion is checked now; otherwise each reply
				// re-enters advance.
				if (!needRead) {
					finishIfComplete();
				}
			} else {
				assert step == SyncStep.USER_UPDATED
						|| step == SyncStep.SCENE_UPDATED;
				// If both scene and user requests are out, the first reply finds the other id
				// nonzero and waits; the second completes the sync.
				finishIfComplete();
			}

		} else {
			// Replies after completion change nothing.
			assert state == SyncState.RESOURCE_READY;
		}
	}

	/**
	 * Complete once past SYNCING_RESOURCE and every requested id set has its reply, even an empty
	 * one. Each reply handler zeroes its request id, so all ids should be 0 here.
	 */
	private void finishIfComplete() {
		if (state.ordinal() > SyncState.SYNCING_RESOURCE.ordinal()
				&& !(dialogueIds.size() > 0 && dialogueRequestId != 0)
				&& !(sceneIds.size() > 0 && sceneRequestId != 0)
				&& !(userIds.size() > 0 && userRequestId != 0)
				) {
			if (!(resourceRequestId == 0 && dialogueRequestId == 0
					&& sceneRequestId == 0 && userRequestId == 0)) {
				assert false;
			}
			applyResources();
			state = SyncState.RESOURCE_READY;
			ResourceCache.getInstance().endHotSync();
		}
	}
}
