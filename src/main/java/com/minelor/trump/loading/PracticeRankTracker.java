package com.minelor.trump.loading;

import de.greenrobot.event.EventBus;
import com.minelor.trump.protocol.PracticeLoadedEvent;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.util.Set;

/**
 * Watches the practices of one dialogue. It reports success once all of them are ready,
 * and failure on any practice's error.
 */
public class PracticeRankTracker {
	private long dialogueId;

	public PracticeRankTracker(long diaId) {
		assert diaId > 0;
		dialogueId = diaId;

		// subscribe to bus events with priority 50
		EventBus.getDefault().register(this, 50);
	}

	private boolean isPracticeOfDialogue(long practiceId) {
		DialogueUpdate dia = DialogueManager.getInstance().getDialogue(
				dialogueId);
		return dia != null && dia.getIds() != null
				&& dia.getIds().contains(practiceId);
	}

	public void stop() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Returns the id from startSync, or -1 when the dialogue is not cached or has no practices.
	 */
	public int syncPractices() {
		int requestId = -1;
		DialogueUpdate dia = DialogueManager.getInstance().getDialogue(
				dialogueId);
		if (dia != null) {
			Set<Long> practiceIds = dia.getIds();
			if (practiceIds != null && practiceIds.size() > 0) {
				requestId = PracticeCache.getInstance().startSync(practiceIds);
			}
		}

		return requestId;
	}

	public long getDialogueId() {
		return dialogueId;
	}

	public void onEventMainThread(PracticeLoadedEvent evt) {
		// Practices outside this dialogue are ignored. Success fires only once allPracticesReady
		// holds, which may be on a later reply.
		if (!isPracticeOfDialogue(evt.getPracticeId())) {
			return;
		}

		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			if (ModelUtils.allPracticesReady(dialogueId)) {
				LocalCourseController.getInstance().onRecordSucc(dialogueId);
			}
		} else {
			LocalCourseController.getInstance().onRecordFail(dialogueId,
					evt.getCode(), evt.getMsg());
		}
	}
}
