/*
 * Submits a practice in three network stages driven by EventBus replies. First, start sends the
 * score. Second, the RankResponse handler starts the audio upload. Third, the upload callbacks
 * build the Practice and dialogue and submit the ranking, whose RankOnlyResponse reply stores
 * rankCount and finishes. Each handler acts only when state matches its stage and the reply tag
 * equals requestId, so stale or unrelated replies are dropped. Each finish path sets DONE and
 * reports to LocalCourseController; the constructor registers on the bus, so callers must call
 * unregister to detach.
 */
package com.minelor.trump.loading;

import de.greenrobot.event.EventBus;
import com.minelor.trump.api.MyScoreRequester;
import com.minelor.trump.api.PracticeStoreLauncher;
import com.minelor.trump.api.RankingRequester;
import com.minelor.trump.protocol.RankOnlyResponse;
import com.minelor.trump.protocol.RankResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.Rank;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class PracticePublisher implements UploadListener {
	private long sceneId = 0;
	private Practice practice;
	private DialogueUpdate dialogueUpdate;
	private long roleId = 0;
	private int score = 0;
	/**
	 * Passed unchanged to AudioUploader when the upload starts.
	 */
	private Set<Long> practiceIds = new HashSet<Long>();
	/**
	 * Id of the request whose reply is awaited; reply handlers compare it with the event tag.
	 */
	private int requestId = 0;
	private PublishState state = PublishState.IDLE;
	private String filePath;
	/**
	 * Rank returned by the ranking reply; finishPublish treats zero or less as failure.
	 */
	private int rankCount = 0;

	public PracticePublisher(long sceneId, long roleId, int score,
			String filePath, Set<Long> practiceIds) {
		// Checked only when assertions are enabled; start repeats the same checks and returns -1
		// instead.
		assert sceneId > 0 && score > 0 && filePath != null
				&& !"".equals(filePath) && practiceIds.size() > 0;
		this.sceneId = sceneId;
		this.roleId = roleId;
		this.score = score;
		this.filePath = filePath;
		this.practiceIds = practiceIds;

		// subscribe to bus events with priority 50
		EventBus.getDefault().register(this, 50);
	}

	/**
	 * Deletes a sibling file with the ".as" suffix, then moves the recording to
	 * StorageUtil.audioFile(fileName). If the rename fails, the original path is returned so the
	 * Practice still points at the existing file.
	 */
	private String moveToAudioFile(String filePath, String fileName) {
		File f = new File(filePath + ".as");
		f.delete();

		f = new File(filePath);
		String newPath = StorageUtil.audioFile(fileName);
		boolean res = f.renameTo(new File(newPath));
		return res ? newPath : filePath;
	}

	/**
	 * Runs after the ranking reply and relies on practice and dialogueUpdate built in
	 * onUploadFinished. With rankCount 3, it adds a Rank to the cached scene, caches and persists
	 * the practice and dialogue, then reports success; with 0, it reports RANK_FAIL.
	 */
	private void finishPublish() {
		state = PublishState.DONE;

		if (rankCount > 0) {
			Rank rank = new Rank();
			rank.setSceneId(sceneId);
			rank.setDialogueId(dialogueUpdate.getId());
			rank.setScore(score);

			SceneUpdate scene = SceneCache.getInstance().getScene(sceneId);

			scene.addRank(rank);
			PracticeCache.getInstance().cachePractice(practice);
			DialogueManager.getInstance().addDialogue(dialogueUpdate);
			PracticeStoreLauncher.storePractice(practice, dialogueUpdate, scene,
					AccountManager.getInstance().getCurrentUserId());

			LocalCourseController.getInstance().onSubmitSucc(this);
		} else {
			LocalCourseController.getInstance().onSubmitFail(this,
					ErrorCode.RANK_FAIL.getCode(), "");
		}
	}

	private void finishWithError(int code, String msg) {
		state = PublishState.DONE;
		LocalCourseController.getInstance().onSubmitFail(this, code, msg);
	}

	/**
	 * Returns 1 once the score request is sent, or -1 when a field is invalid or submitMyScore
	 * returns a negative id; an id of 0 is accepted here.
	 */
	public int start() {
		int res = -1;
		if (sceneId <= 0 || score <= 0 || filePath == null
				|| "".equals(filePath) || practiceIds.size() <= 0) {
			return res;
		}

		int reqId = MyScoreRequester.submitMyScore(sceneId, score);
		if (reqId >= 0) {
			requestId = reqId;
			state = PublishState.MYSCORE;
			res = 1;
		}

		return res;
	}

	@Override
	public void onUploadFinished(AudioUploader uploader) {
		// The uploader is detached before the state check, so it is released even when its result
		// is ignored.
		uploader.unregister();
		if (state != PublishState.PUBLISH) {
			return;
		}

		String uploadedAudioUrl = uploader.getUploadedUrl();
		String fileName = ModelUtils.fileNameFromUrl(uploadedAudioUrl);
		// The recording is renamed only after upload, so the Practice keeps both the remote URL
		// and the local path.
		String newPath = moveToAudioFile(filePath, fileName);

		practice = new Practice(uploader.getPracticeId(), AccountManager
				.getInstance().getCurrentUserId(), sceneId, roleId,
				uploader.getUploadedUrl(), newPath, System.currentTimeMillis()
						/ 1000);

		dialogueUpdate = new DialogueUpdate();
		dialogueUpdate.setId(uploader.getCreatedDialogueId());
		dialogueUpdate.setUserId(AccountManager.getInstance()
				.getCurrentUserId());
		dialogueUpdate.setSceneId(sceneId);
		// Publish time is in seconds, while lcntRefreshTime below is in milliseconds.
		dialogueUpdate.setPubTime(System.currentTimeMillis() / 1000);
		dialogueUpdate.setIds(uploader.getPracticeIds());
		dialogueUpdate.setLcnt(0);
		dialogueUpdate.setLcntRefreshTime(System.currentTimeMillis());

		int reqId = RankingRequester.submitRanking(sceneId, score,
				uploader.getCreatedDialogueId());
		// Unlike start, only a positive id counts as sent here.
		if (reqId > 0) {
			requestId = reqId;
			state = PublishState.RANKING;
		} else {
			finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
		}
	}

	@Override
	public void onUploadFailed(AudioUploader uploader, int errno, String errmsg) {
		uploader.unregister();
		if (state != PublishState.PUBLISH) {
			return;
		}

		finishWithError(errno, errmsg);
	}

	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	public int getRankCount() {
		return rankCount;
	}

	public long getSceneId() {
		return sceneId;
	}

	public int getScore() {
		return score;
	}

	public long getRoleId() {
		return roleId;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Reply to the score submission: a rank of 0 or less gives RANK_FAIL, a false ranking flag
	 * gives RANKING_FAIL, and otherwise the audio upload begins.
	 */
	public void onEventMainThread(RankResponse evt) {
		if (state != PublishState.MYSCORE) {
			return;
		}
		if (evt.getTag() != requestId) {
			return;
		}
		// Cleared so no later reply with the same tag can match.
		requestId = 0;

		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			if (evt.getRank() <= 0) {
				finishWithError(ErrorCode.RANK_FAIL.getCode(), "");
			} else if (!evt.getRanking()) {
				finishWithError(ErrorCode.RANKING_FAIL.getCode(), "");
			} else {
				AudioUploader uploader = new AudioUploader(this, filePath,
						sceneId, roleId, practiceIds);
				int uploadTask = uploader.start();
				if (uploadTask < 0) {
					finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
				} else {
					state = PublishState.PUBLISH;
				}
			}
		} else {
			finishWithError(evt.getCode(), evt.getMsg());
		}
	}

	public void onEventMainThread(RankOnlyResponse evt) {
		if (state != PublishState.RANKING) {
			return;
		}
		if (evt.getTag() != requestId) {
			return;
		}
		requestId = 0;

		if (evt.getCode() == ErrorCode.NO_ERROR.getCode()) {
			// Stored before finishPublish, which decides success from it.
			rankCount = evt.getRank();
			finishPublish();
		} else {
			finishWithError(evt.getCode(), evt.getMsg());
		}
	}
}
