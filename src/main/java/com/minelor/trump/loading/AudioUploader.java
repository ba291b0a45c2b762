/*
 * Drives one audio recording through a chain of four requests: an upload signature for the file's
 * md5 and size, the file upload with that signature, creating a practice from the uploaded path,
 * then creating a dialogue from the scene and the collected practice ids. start() launches the
 * first request, and each later request is launched by the main-thread event handler that receives
 * the previous reply, which matches only when both the state and the request id tag agree. A
 * failure at any step, or the final success, sets DONE and reports to the UploadListener. The
 * object registers with EventBus when constructed, so callers must call unregister() when they are
 * done with it.
 */
package com.minelor.trump.loading;

import de.greenrobot.event.EventBus;
import com.minelor.trump.api.CreateDialogueHelper;
import com.minelor.trump.api.CreatePracticeHelper;
import com.minelor.trump.api.MediaType;
import com.minelor.trump.api.UpyunSignatureHelper;
import com.minelor.trump.api.UpyunUploadFileHelper;
import com.minelor.trump.protocol.DialogueResponse;
import com.minelor.trump.protocol.PathResponse;
import com.minelor.trump.protocol.PracticeResponse;
import com.minelor.trump.protocol.SignedUrlResponse;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AudioUploader {
    private UploadListener listener;
    private String filePath = null;
    private long sceneId = 0;
    private long roleId = 0;
    /**
     * The caller's set is stored by reference and the new practice id is added to it before the
     * dialogue request, so the caller's set changes too.
     */
    private Set<Long> practiceIds = new HashSet<Long>();

    /**
     * Tag of the single outstanding request; a reply with a different tag is ignored, and the
     * field is reset to 0 as soon as a matching reply arrives.
     */
    private int requestId = 0;
    private UploadState state = UploadState.IDLE;
    private long practiceId = 0;
    private String uploadedUrl = null;
    private long createdDialogueId = 0;

    /**
     * The assert only runs when assertions are enabled. Registering here means the handlers can
     * fire before start(), but they do nothing then because the state is still IDLE.
     */
    public AudioUploader(UploadListener l, String fp, long sid, long rid, Set<Long> pids) {
        assert(l != null && fp != null && !"".equals(fp) && pids.size() > 0);
        listener = l;
        filePath = fp;
        sceneId = sid;
        roleId = rid;
        practiceIds = pids;

        EventBus.getDefault().register(this, 50);
    }

    /**
     * DONE is set before the listener is told, so no later reply can move the state on. The
     * listener gets the server's code and message, or NETWORK_ERROR with an empty message when the
     * next request could not be launched.
     */
    private void finishWithError(int ec, String msg) {
        state = UploadState.DONE;
        listener.onUploadFailed(this, ec, msg);
    }

    private void finishSuccess() {
        state = UploadState.DONE;
        listener.onUploadFinished(this);
    }

    /**
     * Returns 1 when the signature request started, -1 when the file is missing or empty, its md5
     * is empty, no practice ids were given, or the uploader is not IDLE.
     */
    public int start() {
        int res = -1;
        do {
            // A second call after a successful start fails here because the state has left IDLE.
            if (filePath == null || "".equals(filePath) || practiceIds.size() <= 0 || state != UploadState.IDLE) break;
            File file = new File(filePath);
            if (!file.isFile() || file.length() <= 0) break;
            String md5 = ModelUtils.md5OfFile(file);
            if (md5 == null || "".equals(md5)) break;

            // Any id of 0 or more counts as started here. A negative id leaves the state at IDLE,
            // so start() can be called again.
            int rid = UpyunSignatureHelper.requestSignature(md5, (int) file.length(), MediaType.AUDIO);
            if (rid >= 0) {
                requestId = rid;
                state = UploadState.SIGNATURE;
                res = 1;
            }
        } while(false);
        return res;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public Set<Long> getPracticeIds() {
        return practiceIds;
    }

    public long getPracticeId() {
        return practiceId;
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    public long getCreatedDialogueId() {
        return createdDialogueId;
    }

    public void onEventMainThread(SignedUrlResponse response) {
        if (state == UploadState.SIGNATURE && response.getTag() == requestId) {
            // Cleared before branching: on success it is replaced by the next request's id, and on
            // failure the state becomes DONE, so a repeated reply is ignored either way.
            requestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                int upid = UpyunUploadFileHelper.uploadFile(filePath, response.getPolicy(),
                        response.getUrl(), response.getSignature());
                // From this step on, only a positive id counts as launched; 0 or less ends the
                // upload with NETWORK_ERROR.
                if (upid > 0) {
                    requestId = upid;
                    state = UploadState.UPLOAD;
                } else {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                }
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    public void onEventMainThread(PathResponse response) {
        if (state == UploadState.UPLOAD && response.getTag() == requestId) {
            requestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                // Kept in a field so callers can read it through getUploadedUrl() even if a later
                // step fails.
                uploadedUrl = response.getPath();
                int prid = CreatePracticeHelper.createPractice(sceneId, roleId, uploadedUrl);
                if (prid > 0) {
                    requestId = prid;
                    state = UploadState.CREATE_PRACTICE;
                } else {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                }
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    public void onEventMainThread(PracticeResponse response) {
        if (state == UploadState.CREATE_PRACTICE && response.getTag() == requestId) {
            requestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                practiceId = response.getPracticeId();
                // Example: built with ids {3, 7}, when the server returns practice 9 the dialogue
                // request is sent with {3, 7, 9}.
                practiceIds.add(practiceId);
                int dlrid = CreateDialogueHelper.createDialogue(sceneId, practiceIds);
                if (dlrid > 0) {
                    requestId = dlrid;
                    state = UploadState.CREATE_DIALOGUE;
                } else {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                }
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    public void onEventMainThread(DialogueResponse response) {
        if (state == UploadState.CREATE_DIALOGUE && response.getTag() == requestId) {
            requestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                // Stored before finishSuccess so the listener can already read it through
                // getCreatedDialogueId().
                createdDialogueId = response.getDialogueId();
                finishSuccess();
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }
}
