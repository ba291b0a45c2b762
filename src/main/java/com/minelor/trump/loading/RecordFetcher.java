/*
 * Makes sure that one scene, and optionally one dialogue, are in SceneCache and DialogueManager,
 * fetching from the server only what is missing. start() issues up to two reads, and each reply
 * handler stores its single result and calls scheduleWhenReady. That method reports success to
 * LocalCourseController once both items are cached; failures go to onPrepareFail. The request id
 * fields double as "still waiting" flags and are zeroed when a reply arrives or by cancelRequests.
 * The instance registers with EventBus when built, and the caller must unregister it.
 */
package com.minelor.trump.loading;

import de.greenrobot.event.EventBus;
import com.minelor.trump.api.ReadDialogueRequester;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.protocol.DialogueListResponse;
import com.minelor.trump.protocol.LessonListResponse;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordFetcher {
    private long sceneId = 0;
    /**
     * 0 means no dialogue is needed; start() rejects negative values.
     */
    private long dialogueId = 0;

    // lesson -> dialogue

    private int sceneRequestId = 0;
    /**
     * Nonzero only while the matching read is outstanding; cancelRequests cancels and zeroes
     * whichever is set.
     */
    private int dialogueRequestId = 0;

    public RecordFetcher(long sid, long did) {
        sceneId = sid;
        dialogueId = did;
        EventBus.getDefault().register(this, 50);
    }

    /**
     * Cancels any read still pending before reporting the failure, so the other read is not left
     * running.
     */
    private void finishWithError(int ec, String msg) {
        cancelRequests();
        LocalCourseController.getInstance().onPrepareFail(RecordFetcher.this, ec, msg);
    }

    /**
     * Runs after each reply (or from start when nothing is fetched) and succeeds only when the
     * scene and, for a positive dialogueId, that dialogue are both cached, so the later of two
     * replies triggers it. A dialogue belonging to another scene is an internal error.
     */
    private void scheduleWhenReady() {
        if (!SceneCache.getInstance().hasScene(sceneId)) {
            return;
        }
        if (dialogueId > 0 && !DialogueManager.getInstance().containsDialogue(dialogueId)) {
            return;
        }
        if (dialogueId > 0) {
            DialogueUpdate dd = DialogueManager.getInstance().getDialogue(dialogueId);
            if (dd == null || dd.getSceneId() != sceneId) {
                finishWithError(ErrorCode.INTERNAL_ERROR.getCode(), "");
                return;
            }
        }
        LocalCourseController.getInstance().onPrepareSucc(RecordFetcher.this);
    }

    public void cancelRequests() {
        if (sceneRequestId > 0) {
            ReadSceneHelper.cancelScenes(sceneRequestId);
            sceneRequestId = 0;
        }
        if (dialogueRequestId > 0) {
            ReadDialogueRequester.cancelReadDialogue(dialogueRequestId);
            dialogueRequestId = 0;
        }
    }

    public int start() {
        int res = -1;
        // A scene id of 0 or less, or a negative dialogue id, returns -1 without issuing any
        // request.
        if (sceneId > 0 && dialogueId >= 0) {
            if (!SceneCache.getInstance().hasScene(sceneId)) {
                Set<Long> sids = new HashSet<Long>();
                sids.add(sceneId);
                // A negative return means the read did not start. Any request already issued is
                // then cancelled and -1 is returned.
                int sr = ReadSceneHelper.readScenes(sids, 15);
                if (sr >= 0) {
                    sceneRequestId = sr;
                } else {
                    cancelRequests();
                    return res;
                }
            }

            if (dialogueId > 0 && !DialogueManager.getInstance().containsDialogue(dialogueId)) {
                Set<Long> dids = new HashSet<Long>();
                dids.add(dialogueId);
                int dr = ReadDialogueRequester.requestReadDialogue(dids, 5);
                if (dr >= 0) {
                    dialogueRequestId = dr;
                } else {
                    // The scene read issued above is cancelled here as well, so a failed start
                    // leaves nothing pending.
                    cancelRequests();
                    return res;
                }
            }

            res = 1;
            if (sceneRequestId == 0 && dialogueRequestId == 0) {
                // Everything is cached, so no reply will come; report now.
                scheduleWhenReady();
            }
        }
        return res;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public long getSceneId() {
        return sceneId;
    }

    public long getDialogueId() {
        return dialogueId;
    }

    public void onEventMainThread(LessonListResponse response) {
        // Only the tag is matched. Zeroing sceneRequestId marks the scene read as finished for
        // cancelRequests.
        if (response.getTag() == sceneRequestId) {
            sceneRequestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                List<SceneUpdate> rl = response.getLessons();
                // Anything other than exactly one scene, including an empty list, is reported as
                // NETWORK_ERROR.
                if (rl.size() != 1) {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                } else {
                    SceneUpdate s = rl.get(0);
                    // Stored in the cache before the readiness check, because scheduleWhenReady
                    // reads SceneCache rather than this reply.
                    SceneCache.getInstance().putScene(s);
                    scheduleWhenReady();
                }
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    public void onEventMainThread(DialogueListResponse response) {
        if (response.getTag() == dialogueRequestId) {
            dialogueRequestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                List<DialogueUpdate> dl = response.getDialogues();
                if (dl.size() != 1) {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                } else {
                    DialogueUpdate d = dl.get(0);
                    // Example: if the scene reply came first, the scene check passed but this
                    // dialogue was still missing, so nothing was reported. Adding it now lets
                    // scheduleWhenReady report success.
                    DialogueManager.getInstance().addDialogue(d);
                    scheduleWhenReady();
                }
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }
}
