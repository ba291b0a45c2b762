package com.minelor.trump.loading;

import com.minelor.trump.protocol.SceneLoadedEvent;
import com.minelor.trump.protocol.PracticeLoadedEvent;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.model.Rank;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.util.List;
import java.util.Set;

/**
 * Tracks loading of one scene and, optionally, one ranked dialogue. A dialogueId of 0 is later filled
 * in from the cached scene's first rank.
 */
public class SceneWatcher {
	private long sceneId = 0;
	private long dialogueId = 0;
	
	public SceneWatcher(long sceneId) {
		assert sceneId > 0;
		this.sceneId = sceneId;
		de.greenrobot.event.EventBus.getDefault().register(this, 50);
	}
	
	public SceneWatcher(long sceneId, long dialogueId) {
		assert sceneId > 0 && dialogueId >= 0;
		this.sceneId = sceneId;
		this.dialogueId = dialogueId;
		de.greenrobot.event.EventBus.getDefault().register(this);
	}
	
	/**
	 * Returns the result of requestScene, except that 0 (ready) becomes 1 (loading) until the
	 * resolved dialogue has all its practices. So a scene with no ranks never reports
	 * 0.
	 */
	private int loadScene(long sceneId) {
		int ret = SceneCache.getInstance().requestScene(sceneId, false, true);
		// check if has all practices
		if (ret == 0 && !this.hasAllPractices()) {
			ret = 1;
		}
		return ret;
	}
	
	/**
	 * Returns -1 if the dialogue is missing, belongs to another scene, or either request fails.
	 * Returns 0 only when both the scene and the practices are ready, and 1 otherwise.
	 */
	private int loadSceneAndDialogue(long sceneId, long dialogueId) {
		int ret = 0;
		
		DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(dialogueId);
		if (dlg != null && dlg.getSceneId() == sceneId) {
			int ret_scene = SceneCache.getInstance().requestScene(sceneId, false, false);
			
			Set<Long> practiceIds = dlg.getIds();
			// A ranked dialogue is expected to carry at least one practice id.
			assert practiceIds != null && practiceIds.size() > 0;
			
			// Both requests are started before either result is checked, so the practice sync
			// starts even if the scene request fails.
			int ret_pcs = PracticeCache.getInstance().startSync(practiceIds);
			
			if (ret_scene < 0 || ret_pcs < 0) {
				ret = -1;
			}
			else if (ret_scene == 0 && ret_pcs == 0) {
				ret = 0;
			}
			else {
				ret = 1;
			}
		}
		else {
			ret = -1;
		}
		
		return ret;
	}
	
	private boolean isSelf(long id) {
		return id == sceneId;
	}
	
	/**
	 * Resolves the rank first, so a watcher created with dialogueId 0 can match practices once the scene's
	 * ranks are cached.
	 */
	private boolean containsPractice(long practiceId) {
		boolean ret = false;
		this.resolveRank();
		if (dialogueId > 0) {
			DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(dialogueId);
			if (dlg != null && dlg.getIds() != null && dlg.getIds().contains(practiceId)) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Fills dialogueId from the first entry of the cached scene's rank list. Once dialogueId is positive
	 * it is never resolved again, even if the ranks change.
	 */
	private void resolveRank() {
		if (sceneId > 0 && dialogueId <= 0) {
			SceneUpdate s = SceneCache.getInstance().getScene(sceneId);
			if (s != null) {
				List<Rank> ranks = s.getRanks();
				if (ranks != null && ranks.size() > 0) {
					dialogueId = ranks.get(0).getDialogueId();
					assert dialogueId > 0;
				}
			}
		}
	}
	
	private boolean hasAllPractices() {
		boolean ret = false;
		this.resolveRank();
		if (dialogueId > 0) {
			DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(dialogueId);
			if (dlg != null) {
				Set<Long> ids = dlg.getIds();
				if (ids != null && ids.size() > 0) {
					ret = PracticeCache.getInstance().hasAllPractices(ids);
				}
			}
		}
		return ret;
	}
	
	public void unregister() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}
	
	/**
	 * @return -1: invalid params or failure
	 * 			0: ready
	 * 			1: loading
	 */
	public int start() {
		// After hasAllPractices has resolved dialogueId, later calls take the loadSceneAndDialogue path.
		int ret = -1;
		if (sceneId > 0 && dialogueId >= 0) {
			ret = dialogueId > 0 ? this.loadSceneAndDialogue(sceneId, dialogueId) : this.loadScene(sceneId);
		}
		return ret;
	}
	
	public long getSceneId() {
		return sceneId;
	}
	
	public long getDialogueId() {
		return dialogueId;
	}
	
	public void onEventMainThread(SceneLoadedEvent response) {
		// Success is reported only when the scene's lm file and all practices for the resolved rank
		// are present. A failure is forwarded at once.
		if (this.isSelf(response.getSceneId())) {
			if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
				this.resolveRank();
				if (ModelUtils.hasSceneLmFile(sceneId) && ModelUtils.allPracticesReady(dialogueId)) {
					LocalCourseController.getInstance().onLoadSucc(sceneId, dialogueId);
				}
			}
			else {
				LocalCourseController.getInstance().onLoadFail(sceneId, dialogueId, 
						response.getCode(), response.getMsg());
			}
		}
	}
	
	public void onEventMainThread(PracticeLoadedEvent response) {
		// Only responses for practices of the ranked dialogue are handled. A failure for any one of
		// them fails the whole start.
		if (this.containsPractice(response.getPracticeId())) {
			this.resolveRank();
			
			if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
				if (ModelUtils.hasSceneLmFile(sceneId) && ModelUtils.allPracticesReady(dialogueId)) {
					LocalCourseController.getInstance().onLoadSucc(sceneId, dialogueId);
				}
			}
			else {
				LocalCourseController.getInstance().onLoadFail(sceneId, dialogueId, 
						response.getCode(), response.getMsg());
			}
		}
	}
}
