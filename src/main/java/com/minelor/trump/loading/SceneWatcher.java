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
 * Tracks loading of one scene and, optionally, one ranked dialogue. A rankId of 0 is later filled
 * in from the cached scene's first rank.
 */
public class SceneWatcher {
	private long sceneId = 0;
	private long rankId = 0;
	
	public SceneWatcher(long sceneId) {
		assert sceneId > 0;
		this.sceneId = sceneId;
		de.greenrobot.event.EventBus.getDefault().register(this, 50);
	}
	
	public SceneWatcher(long sceneId, long rankId) {
		assert sceneId > 0 && rankId >= 0;
		this.sceneId = sceneId;
		this.rankId = rankId;
		de.greenrobot.event.EventBus.getDefault().register(this);
	}
	
	/**
	 * Returns the result of requestScene, except that 0 (ready) becomes 1 (loading) until the
	 * resolved dialogue's users have all their practices. So a scene with no ranks never reports
	 * 0.
	 */
	private int calcSingleScore(long sceneId) {
		int ret = SceneCache.getInstance().requestScene(sceneId, false, true);
		// check if has all practices
		if (ret == 0 && !this.hasScore()) {
			ret = 1;
		}
		return ret;
	}
	
	/**
	 * Returns -1 if the dialogue is missing, belongs to another scene, or either request fails.
	 * Returns 0 only when both the scene and the practices are ready, and 1 otherwise.
	 */
	private int calcRankScore(long sceneId, long rankId) {
		int ret = 0;
		
		DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(rankId);
		if (dlg != null && dlg.getSceneId() == sceneId) {
			int ret_scene = SceneCache.getInstance().requestScene(sceneId, false, false);
			
			Set<Long> uids = dlg.getIds();
			// A ranked dialogue is expected to carry at least one user id.
			assert uids != null && uids.size() > 0;
			
			// Both requests are started before either result is checked, so the practice sync
			// starts even if the scene request fails.
			int ret_pcs = PracticeCache.getInstance().startSync(uids);
			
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
	
	private boolean isSelf(long userId) {
		return userId == sceneId;
	}
	
	/**
	 * Resolves the rank first, so a watcher created with rankId 0 can match users once the scene's
	 * ranks are cached.
	 */
	private boolean containsUser(long userId) {
		boolean ret = false;
		this.resolveRank();
		if (rankId > 0) {
			DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(rankId);
			if (dlg != null && dlg.getIds() != null && dlg.getIds().contains(userId)) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Fills rankId from the first entry of the cached scene's rank list. Once rankId is positive
	 * it is never resolved again, even if the ranks change.
	 */
	private void resolveRank() {
		if (sceneId > 0 && rankId <= 0) {
			SceneUpdate s = SceneCache.getInstance().getScene(sceneId);
			if (s != null) {
				List<Rank> ranks = s.getRanks();
				if (ranks != null && ranks.size() > 0) {
					rankId = ranks.get(0).getDialogueId();
					assert rankId > 0;
				}
			}
		}
	}
	
	private boolean hasScore() {
		boolean ret = false;
		this.resolveRank();
		if (rankId > 0) {
			DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(rankId);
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
	public int getScore() {
		// After hasScore has resolved rankId, later calls take the calcRankScore path.
		int ret = -1;
		if (sceneId > 0 && rankId >= 0) {
			ret = rankId > 0 ? this.calcRankScore(sceneId, rankId) : this.calcSingleScore(sceneId);
		}
		return ret;
	}
	
	public long getSceneId() {
		return sceneId;
	}
	
	public long getRankId() {
		return rankId;
	}
	
	public void onEventMainThread(SceneLoadedEvent response) {
		// Success is reported only when the scene title and all practices for the resolved rank
		// are present. A failure is forwarded at once.
		if (this.isSelf(response.getSceneId())) {
			if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
				this.resolveRank();
				if (ModelUtils.hasSceneTitle(sceneId) && ModelUtils.allPracticesReady(rankId)) {
					LocalCourseController.getInstance().onLoadSucc(sceneId, rankId);
				}
			}
			else {
				LocalCourseController.getInstance().onLoadFail(sceneId, rankId, 
						response.getCode(), response.getMsg());
			}
		}
	}
	
	public void onEventMainThread(PracticeLoadedEvent response) {
		// Only responses for users of the ranked dialogue are handled. A failure for any one of
		// them fails the whole start.
		if (this.containsUser(response.getPracticeId())) {
			this.resolveRank();
			
			if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
				if (ModelUtils.hasSceneTitle(sceneId) && ModelUtils.allPracticesReady(rankId)) {
					LocalCourseController.getInstance().onLoadSucc(sceneId, rankId);
				}
			}
			else {
				LocalCourseController.getInstance().onLoadFail(sceneId, rankId, 
						response.getCode(), response.getMsg());
			}
		}
	}
}
