/*
 * Keeps the user's locally saved courses and runs one practice session at a time: loading a scene,
 * switching dialogues, recording lines, scoring and submitting. Slow work goes to RecordFetcher,
 * SceneWatcher, PracticeRankTracker and PracticePublisher tasks held in fields. The onPrepare*,
 * onLoad*, onRecord* and onSubmit* methods take those tasks' outcomes, clear the matching pending
 * field and post result events on EventBus. Session state covers the current scene and dialogue,
 * the scoring Audio, scoreSheet, the two role ids and the per-role practices and audios maps.
 * startCourse or onLoadSucc sets it, prepareRecord or onRecordSucc switches its dialogue, and
 * abandonStart tears it down. init must run first, because it creates the AudioEngine every Audio
 * comes from.
 */
package com.minelor.trump.manager;

import android.content.Context;

import com.minelor.trump.api.LocalCourseTasks;
import com.minelor.trump.api.MyScoreRequester;
import com.minelor.trump.protocol.PlaybackCompleteEvent;
import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.protocol.ScenesChangedEvent;
import com.minelor.trump.protocol.LocalCourseListEvent;
import com.minelor.trump.protocol.PrepareCourseResultEvent;
import com.minelor.trump.protocol.StartCourseResultEvent;
import com.minelor.trump.protocol.SwitchDialogueResultEvent;
import com.minelor.trump.protocol.ScoreResponse;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.Rank;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueLine;
import com.minelor.trump.scene.DialogueLineList;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.loading.PracticePublisher;
import com.minelor.trump.loading.PracticeRankTracker;
import com.minelor.trump.loading.RecordFetcher;
import com.minelor.trump.loading.SceneWatcher;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.StorageDirectory;
import com.valnetra.opuscule.Audio;
import com.valnetra.opuscule.Audio.OnCompletionListener;
import com.valnetra.opuscule.AudioEngine;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class LocalCourseController implements OnCompletionListener {
	/**
	 * Created eagerly, so every caller shares one course list and one session.
	 */
	private static LocalCourseController INSTANCE = new LocalCourseController();
	private AudioEngine audioEngine = null;
	/**
	 * Holds the scoring Audio's working file. It stays null if StorageDirectory throws in init.
	 */
	private File audioDir = null;
	private String recordFileName = "oral123";
	/**
	 * Keyed by scene id. courseIds gives the display order used by getCourseAt and removeCourseAt.
	 * refreshCourseList rebuilds that order newest-first, while addCourse and createCourse push
	 * new ids to the front.
	 */
	private Map<Long, LocalCourse> localCourses = new HashMap<Long, LocalCourse>();
	private List<Long> courseIds = new ArrayList<Long>();
	private boolean initialized = false;
	private long currentSceneId = 0;
	private long currentDialogueId = 0;
	/**
	 * activeRoleId is the role whose lines can be recorded now. selectedRoleId is the role whose
	 * takes count for scoring, export and submit. stopRecord copies active into selected when a
	 * take is kept. isAllRecorded, evaluate, getWordScore, getRecordState and startRecordPlayback
	 * refuse to work while the two differ.
	 */
	private long activeRoleId = 0;
	private long selectedRoleId = 0;
	/**
	 * Scoring Audio for the user's own takes, with one record slot per scoreSheet line;
	 * initScoreSheet rebuilds it.
	 */
	private Audio audio = null;
	/**
	 * practices and audios are keyed by the practice's getUserId value, used as a role id. audios
	 * holds only the practices whose recording imported.
	 */
	private Map<Long, Practice> practices = new HashMap<Long, Practice>();
	private Map<Long, Audio> audios = new HashMap<Long, Audio>();
	private DialogueLineList scoreSheet = null;
	/**
	 * loadingCourse is the SceneWatcher the UI waits on. loadingCourses holds every unfinished
	 * watcher by scene id, including background ones from addCourse or ones left running by
	 * cancelStart.
	 */
	private SceneWatcher loadingCourse;
	private Map<Long, SceneWatcher> loadingCourses = new HashMap<Long, SceneWatcher>();
	/**
	 * At most one pending prepare and one pending dialogue switch exist at a time.
	 */
	private RecordFetcher preparingTask;
	private PracticeRankTracker recordingTask;

	public static LocalCourseController getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// greenrobot EventBus priority 50: this subscriber gets events such as LogoutEvent ahead
		// of lower-priority subscribers.
		EventBus.getDefault().register(this, 50);
		audioEngine = new AudioEngine();
		try {
			// If the directory can't be resolved, the error is only printed and audioDir stays
			// null.
			StorageDirectory sd = new StorageDirectory(context);
			this.audioDir = sd.getDirectory();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void refreshCourseList() {
		// Rebuilds courseIds from every value in localCourses, in comparator order.
		SortedSet<LocalCourse> allLocalCourses = new TreeSet<LocalCourse>(
				new LocalCourseComparator());
		Iterator<Entry<Long, LocalCourse>> it = localCourses.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<Long, LocalCourse> entry = it.next();
			allLocalCourses.add(entry.getValue());
		}

		courseIds.clear();
		// The list event is posted only when at least one course exists, so an empty map posts
		// nothing here.
		if (allLocalCourses.size() > 0) {
			Iterator<LocalCourse> courseIt = allLocalCourses.iterator();
			while (courseIt.hasNext()) {
				courseIds.add(courseIt.next().getSceneId());
			}
			EventBus.getDefault().post(
					new LocalCourseListEvent(ErrorCode.NO_ERROR.getCode(), ""));
		}
	}

	/**
	 * Merges by each course's own scene id; the keys of the argument are ignored. Courses already
	 * held are kept, then the list is re-sorted and the controller is marked initialized.
	 */
	public void loadCourses(Map<Long, LocalCourse> courses) {
		Iterator<Entry<Long, LocalCourse>> it = courses.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, LocalCourse> entry = it.next();
			LocalCourse course = entry.getValue();
			localCourses.put(course.getSceneId(), course);
		}

		refreshCourseList();
		initialized = true;
	}

	/**
	 * Returns -1 when logged out, when sceneId is not positive or when the task can't start.
	 * Returns 0 when SceneCache already has the scene, and 1 when a fetch for it is running or has
	 * just started. A started fetch finishes in onPrepareSucc or onPrepareFail.
	 */
	public int prepareCourse(long sceneId) {
		if (!AccountManager.getInstance().isLoggedIn() || sceneId <= 0) {
			return -1; // login is required
		}

		if (SceneCache.getInstance().hasScene(sceneId)) {
			Logger.getInstance().log("LocalCourseController::prepare",
					"succ,sceneId=" + sceneId);
			return 0; // scene is ready
		}

		// Asking for another scene cancels and unregisters the old task, so only the newest
		// prepare can post a result.
		if (preparingTask != null) {
			if (preparingTask.getSceneId() == sceneId) {
				Logger.getInstance().log("LocalCourseController::prepare",
						"is preparing,sceneId=" + sceneId);
				return 1; // is preparing
			} else {
				preparingTask.cancelRequests();
				preparingTask.unregister();
				preparingTask = null;
			}
		}

		RecordFetcher task = new RecordFetcher(sceneId, 0);
		if (task.start() < 0) {
			Logger.getInstance().log("LocalCourseController::prepare",
					"fail,sceneId=" + sceneId);
			task.unregister();
			return -1; // operation fail
		}

		preparingTask = task;
		Logger.getInstance().log("LocalCourseController::prepare",
				"go,sceneId=" + sceneId);
		return 1; // prepare go OK
	}

	/**
	 * preparingTask is cleared before the event is posted, so a listener that calls prepareCourse
	 * again starts fresh.
	 */
	public void onPrepareSucc(RecordFetcher task) {
		task.unregister();
		preparingTask = null;

		PrepareCourseResultEvent rsp = new PrepareCourseResultEvent(
				ErrorCode.NO_ERROR.getCode(), "", task.getSceneId(),
				task.getDialogueId());
		Logger.getInstance().log("LocalCourseController::prepareLocalCourseTaskSucc",
				"sceneId=" + task.getSceneId() + ",dialogueId="
						+ task.getDialogueId());
		EventBus.getDefault().post(rsp);
	}

	public void onPrepareFail(RecordFetcher task, int err, String errmsg) {
		task.unregister();
		preparingTask = null;

		PrepareCourseResultEvent rsp = new PrepareCourseResultEvent(err, errmsg,
				task.getSceneId(), task.getDialogueId());
		Logger.getInstance().log("LocalCourseController::prepareLocalCourseTaskFail", rsp.toString());
		EventBus.getDefault().post(rsp);
	}

	public SceneUpdate getCurrentCourse() {
		if (currentSceneId <= 0) {
			return null;
		}

		return SceneCache.getInstance().getScene(currentSceneId);
	}

	public int startScene(long sceneId) {
		assert sceneId > 0;
		return startCourse(sceneId, 0);
	}

	/**
	 * Returns -1 when logged out and 0 when the scene is current or loaded synchronously. Returns
	 * 1 while a load runs, with the outcome in onLoadSucc or onLoadFail; other negative values
	 * come from SceneWatcher.start. The current-scene check ignores dialogueId, so a call with
	 * another dialogue returns 0 without switching; prepareRecord does the switch.
	 */
	public int startCourse(long sceneId, long dialogueId) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return -1; // login is required
		}

		assert sceneId > 0 && dialogueId >= 0;

		if (currentSceneId == sceneId) {
			Logger.getInstance()
					.log("LocalCourseController::start",
							"already started,sceneId=" + sceneId
									+ "dialogueId=" + dialogueId);
			return 0; // ready to run
		}

		// A foreground load for the same scene is reused; one for another scene is dropped through
		// cancelStart.
		if (loadingCourse != null) {
			if (loadingCourse.getSceneId() == sceneId) {
				Logger.getInstance().log("LocalCourseController::start",
						"is starting,sceneId=" + sceneId + "dialogueId="
								+ dialogueId);
				return 1; // is starting
			} else {
				cancelStart(loadingCourse.getSceneId());
			}
		}
		// A background load for this scene is promoted to the foreground, so its onLoadSucc makes
		// it current and posts StartCourseResultEvent.
		if (loadingCourses.containsKey(sceneId)) {
			loadingCourse = loadingCourses.get(sceneId);
			Logger.getInstance().log("LocalCourseController::start",
					"is loading,sceneId=" + sceneId + "dialogueId="
							+ dialogueId);
			return 1; // is loading in background
		}

		// The old session is exported and cleared before the new watcher starts, so no session is
		// current during an async load.
		if (currentSceneId > 0) {
			abandonStart();
		}

		SceneWatcher watcher = new SceneWatcher(sceneId, dialogueId);
		int result = watcher.start();
		// Both ids are set before initScoreSheet, because it reads currentSceneId and its
		// restoreProgress compares currentDialogueId. A watcher that finishes at once is never
		// stored, so it is unregistered here.
		if (result == 0) { // task OK
			this.currentSceneId = watcher.getSceneId();
			this.currentDialogueId = watcher.getDialogueId();
			initScoreSheet();
			loadDialogues();
			watcher.unregister();

			SyncScheduler.getInstance()
					.trackScene(getCurrentCourse());
			Logger.getInstance().log("LocalCourseController::start",
					"succ,sceneId=" + sceneId + "dialogueId=" + dialogueId);
		} else if (result > 0) { // start OK
			// Kept in both fields: loadingCourse marks it as foreground, and loadingCourses lets
			// onLoadSucc/onLoadFail find it.
			loadingCourse = watcher;
			loadingCourses.put(sceneId, watcher);
			Logger.getInstance().log("LocalCourseController::start",
					"go,sceneId=" + sceneId + "dialogueId=" + dialogueId);
		} else if (result < 0) { // task fail
			watcher.unregister();
			Logger.getInstance().log("LocalCourseController::start",
					"fail,sceneId=" + sceneId + "dialogueId=" + dialogueId);
		}

		return result;
	}

	/**
	 * Any result for a tracked scene removes its watcher. It becomes the session and posts
	 * StartCourseResultEvent only when it matches loadingCourse on both scene and dialogue. In
	 * every case, a local course still lacking a dialogue id is given this one and saved.
	 */
	public void onLoadSucc(long sceneId, long dialogueId) {
		SceneWatcher watcher = null;
		if (loadingCourses.containsKey(sceneId)) {
			watcher = loadingCourses.remove(sceneId);
			if (loadingCourse != null && loadingCourse.getSceneId() == sceneId
					&& loadingCourse.getDialogueId() == dialogueId) {
				currentSceneId = sceneId;
				currentDialogueId = dialogueId;
				initScoreSheet();
				loadDialogues();
				loadingCourse = null; // loading done

				StartCourseResultEvent rsp = new StartCourseResultEvent(
						ErrorCode.NO_ERROR.getCode(), "", sceneId, dialogueId);
				Logger.getInstance()
						.log("LocalCourseController::loadLocalCourseSucc",
								rsp.toString());
				EventBus.getDefault().post(rsp);

				SyncScheduler.getInstance()
						.trackScene(getCurrentCourse());
			}

			LocalCourse course = localCourses.get(sceneId);
			if (course != null && course.getDialogueId() == null) {
				course.setDialogueId(dialogueId);
				LocalCourseTasks.saveLocalCourseAsync(course);
			}

			watcher.unregister();
		}
	}

	/**
	 * Works like onLoadSucc: the watcher is dropped, only a foreground load posts the failure, and
	 * the local course is left untouched.
	 */
	public void onLoadFail(long sceneId, long dialogueId, int err, String errmsg) {
		SceneWatcher watcher = null;
		if (loadingCourses.containsKey(sceneId)) {
			watcher = loadingCourses.remove(sceneId);
			if (loadingCourse != null && loadingCourse.getSceneId() == sceneId
					&& loadingCourse.getDialogueId() == dialogueId) {
				loadingCourse = null; // loading done

				StartCourseResultEvent rsp = new StartCourseResultEvent(err, errmsg, sceneId,
						dialogueId);
				Logger.getInstance().log(
						"LocalCourseController::loadLocalCourseFail",
						rsp.toString());
				EventBus.getDefault().post(rsp);
			}

			watcher.unregister();
		}
	}

	/**
	 * Acts only on the foreground load. If a local course for the scene still lacks a positive
	 * dialogue id, the watcher stays in loadingCourses so onLoadSucc can fill it in later;
	 * otherwise it is removed and unregistered. loadingCourse is cleared either way, so the result
	 * no longer becomes the session.
	 */
	public void cancelStart(long sceneId) {
		if (loadingCourse != null && loadingCourse.getSceneId() == sceneId) {
			Logger.getInstance().log("LocalCourseController::cancelStart",
					"sceneId=" + sceneId);
			LocalCourse course = localCourses.get(sceneId);
			if (course == null
					|| (course.getDialogueId() != null && course
							.getDialogueId() > 0)) {
				loadingCourses.remove(sceneId);
				loadingCourse.unregister();
			}

			loadingCourse = null;
		}
	}

	public long getActiveRoleId() {
		return activeRoleId;
	}

	public void setActiveRoleId(long roleId) {
		this.activeRoleId = roleId;
	}

	/**
	 * Switches to another dialogue of the current scene. Returns 0 when it is already current, and
	 * -1 when logged out or when the dialogue is unknown or belongs to another scene. Returns 1
	 * while PracticeRankTracker syncs, with the outcome in onRecordSucc or onRecordFail, and
	 * otherwise syncPractices' own value.
	 */
	public int prepareRecord(long dialogueId) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return -1; // login is required
		}

		assert dialogueId > 0;

		if (this.currentDialogueId == dialogueId) {
			return 0; // already prepared
		}

		DialogueUpdate dialogue = DialogueManager.getInstance().getDialogue(
				dialogueId);
		if (dialogue == null || dialogue.getSceneId() != this.currentSceneId) {
			return -1;
		}

		// A pending switch to another dialogue is stopped. Its later result can't match
		// recordingTask, so onRecordSucc and onRecordFail ignore it.
		if (recordingTask != null) {
			if (recordingTask.getDialogueId() == dialogueId) {
				return 1; // is preparing
			} else {
				recordingTask.stop();
				recordingTask = null;
			}
		}

		PracticeRankTracker task = new PracticeRankTracker(dialogueId);
		int result = task.syncPractices();
		if (result > 0) { // start OK
			recordingTask = task;
		} else if (result == 0) {
			// The current take is exported into the local course before records and practices are
			// wiped. currentDialogueId is set before restoreProgress, which compares it with the
			// course's saved dialogue id.
			if (hasCourse()) {
				exportCurrent();
			}

			removeOtherRecords(-1);
			clearPractices();
			this.currentDialogueId = dialogueId;
			restoreProgress();
			loadDialogues();

			task.stop();
		} else { // task fail
			task.stop();
		}

		return result;
	}

	/**
	 * Runs the same switch steps as the synchronous branch of prepareRecord, but only for the
	 * pending dialogue, then posts SwitchDialogueResultEvent.
	 */
	public void onRecordSucc(long dialogueId) {
		if (recordingTask != null
				&& recordingTask.getDialogueId() == dialogueId) {
			if (hasCourse()) {
				exportCurrent();
			}

			removeOtherRecords(-1);
			clearPractices();
			this.currentDialogueId = dialogueId;
			restoreProgress();
			loadDialogues();
			recordingTask.stop();
			recordingTask = null; // prepare done

			SwitchDialogueResultEvent rsp = new SwitchDialogueResultEvent(
					ErrorCode.NO_ERROR.getCode(), "", dialogueId);
			EventBus.getDefault().post(rsp);
		}
	}

	public void onRecordFail(long dialogueId, int err, String errmsg) {
		if (recordingTask != null
				&& recordingTask.getDialogueId() == dialogueId) {
			recordingTask.stop();
			recordingTask = null; // prepare fail

			SwitchDialogueResultEvent rsp = new SwitchDialogueResultEvent(err, errmsg,
					dialogueId);
			EventBus.getDefault().post(rsp);
		}
	}

	/**
	 * untrackScene runs before reset, because getCurrentCourse needs currentSceneId, which reset
	 * sets to zero.
	 */
	public void abandonStart() {
		Logger.getInstance().log("LocalCourseController::start",
				"is starting,sceneId=" + currentSceneId + "dialogueId="
						+ currentDialogueId);
		if (hasCourse()) {
			exportCurrent();
		}

		SyncScheduler.getInstance()
				.untrackScene(getCurrentCourse());
		reset();
	}

	public LocalCourse getCourse(long sceneId) {
		return localCourses.get(sceneId);
	}

	/**
	 * position must be within courseIds; List.get throws otherwise. The null check only covers
	 * null elements.
	 */
	public LocalCourse getCourseAt(int position) {
		Long sceneId = courseIds.get(position);
		if (sceneId == null) {
			return null;
		}

		return localCourses.get(sceneId);
	}

	public int getCourseCount() {
		return courseIds.size();
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Removes the course from both the order list and the map, posts a list event and deletes the
	 * stored course in the background. Returns quietly if either lookup finds nothing.
	 */
	public void removeCourseAt(int position) {
		Long sceneId = courseIds.remove(position);
		if (sceneId == null) {
			return;
		}

		LocalCourse course = localCourses.remove(sceneId);
		if (course == null) {
			return;
		}

		EventBus.getDefault().post(
				new LocalCourseListEvent(ErrorCode.NO_ERROR.getCode(), ""));
		LocalCourseTasks.deleteLocalCourseAsync(course);
	}

	/**
	 * greenrobot EventBus delivers this on the main thread. Only the course list is cleared;
	 * session state is kept.
	 */
	public void onEventMainThread(LogoutEvent e) {
		courseIds.clear();
		localCourses.clear();
	}

	/**
	 * True only when the active role is committed as selected and every line of that role has
	 * record state 1.
	 */
	public boolean isAllRecorded() {
		assert activeRoleId > 0 && scoreSheet != null && audio != null;

		if (activeRoleId != selectedRoleId) {
			return false;
		}

		for (int i = 0; i < scoreSheet.size(); ++i) {
			DialogueLine line = scoreSheet.getLine(i);
			assert line != null;
			if (line.role == activeRoleId) {
				if (audio.recordExist(i) != 1) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Throughout these accessors, index is a line index into scoreSheet. Calls are
	 * refused for lines not spoken by the active role.
	 */
	public int getWordScore(int index, int wordId) {
		// getWordScore and getRecordState also require the active role to be committed; the word
		// lookups below check only the line's role.
		if (audio == null || activeRoleId != selectedRoleId
				|| !isActiveRoleLine(index)) {
			return -1;
		}

		return audio.getWordScore(index, wordId);
	}

	public int getWordCountInLine(int index) {
		if (audio == null || !isActiveRoleLine(index)) {
			return -1;
		}

		return audio.getWordCountInLine(index);
	}

	public int getWordPosition(int index, int wordId) {
		if (audio == null || !isActiveRoleLine(index)) {
			return -1;
		}

		return audio.getWordPosition(index, wordId);
	}

	public String getWord(int index, int wordId) {
		if (audio == null || !isActiveRoleLine(index)) {
			return "";
		}

		return audio.getWord(index, wordId);
	}

	public DialogueLineList getScoreSheet() {
		return scoreSheet;
	}

	public int getRecordState(int index) {
		if (audio == null || activeRoleId != selectedRoleId
				|| !isActiveRoleLine(index)) {
			return -1;
		}

		return audio.recordExist(index);
	}

	/**
	 * audios is keyed by the practice's role id, as filled in loadPractice.
	 */
	public int isRecordExist(long roleId, int index) {
		// Returns 0 when the role has no practice Audio.
		return audios.containsKey(roleId) ? audios.get(roleId).recordExist(
				index) : 0;
	}

	/**
	 * Returns -1 when there is no scoring Audio or the line belongs to another role; otherwise
	 * Audio.startRecord's result.
	 */
	public int startRecord(int index) {
		return (audio == null || !isActiveRoleLine(index)) ? -1 : audio
				.startRecord(index);
	}

	public int getAmplitude() {
		return audio == null ? 0 : audio.currentRecordAmplitude();
	}

	/**
	 * cancel is passed on as Audio.stopRecord's flag, where true keeps the take (as the record
	 * screen calls it). When the active role differs from the selected one, a kept take keeps only
	 * this line's record and commits the active role.
	 */
	public int stopRecord(int index, boolean cancel) {
		// With || short-circuiting, audio.stopRecord runs only after both earlier checks pass.
		if (audio == null || !isActiveRoleLine(index)
				|| audio.stopRecord(cancel) < 0) {
			return -1;
		}

		if (cancel && selectedRoleId != activeRoleId) {
			removeOtherRecords(index);
			selectedRoleId = activeRoleId;
		}

		return 0;
	}

	/**
	 * Returns 0 when the role has no practice Audio.
	 */
	public int getRecordDuration(long roleId, int index) {
		return audios.containsKey(roleId) ? audios.get(roleId).recordDuration(
				index) : 0;
	}

	/**
	 * Returns -1 when the role has no practice Audio.
	 */
	public int startPracticePlayback(long roleId, int index) {
		return audios.containsKey(roleId) ? audios.get(roleId)
				.startPlayback(index) : -1;
	}

	public int stopPracticePlayback(long roleId) {
		return audios.containsKey(roleId) ? audios.get(roleId)
				.stopPlayback() : -1;
	}

	public DialogueUpdate getCurrentDialogue() {
		return currentDialogueId <= 0 ? null : DialogueManager.getInstance()
				.getDialogue(currentDialogueId);
	}

	public User getPracticeUser(long roleId) {
		Practice practice = practices.get(roleId);
		return practice == null ? null : AccountManager.getInstance()
				.getUser(practice.getSceneId());
	}

	public int startRecordPlayback(int index) {
		if (audio == null || activeRoleId != selectedRoleId
				|| !isActiveRoleLine(index)) {
			return -1;
		}

		return audio.startPlayback(index);
	}

	public int stopRecordPlayback() {
		return audio == null ? -1 : audio.stopPlayback();
	}

	/**
	 * Scores the committed take and saves it into the local course. For 60 or more it also works
	 * out a place among the scene's ranks. Returns null when the session is incomplete or a
	 * selected-role line has no take.
	 */
	public ScoreResult evaluate() {
		if (activeRoleId <= 0 || scoreSheet == null || audio == null
				|| activeRoleId != selectedRoleId) {
			return null;
		}

		int score = calculateScore();
		if (score < 0) {
			return null;
		}

		saveScore(score);

		ScoreResult result = new ScoreResult();
		result.score = score;
		if (result.score >= 60) {
			SceneUpdate course = SceneCache.getInstance()
					.getScene(currentSceneId);
			if (course == null || course.getRanks() == null) {
				return result;
			}

			// Walks ranks in list order and takes the first entry scoring strictly below this
			// score as its position (i + 1). bestRank records the user's own entries passed on the
			// way, and isNewBest is set only if none were passed. Example: rank scores 95, 88 and
			// 70 with score 80 give rank 3. isNewBest is then true unless the user owns entry 1 or
			// 2.
			int bestRank = 0;
			List<Rank> ranks = course.getRanks();
			for (int i = 0; i < ranks.size(); ++i) {
				Rank rank = ranks.get(i);
				if (rank.getScore() < result.score) {
					result.rank = i + 1;
					if (bestRank == 0) {
						result.isNewBest = true;
					}
					break;
				}

				DialogueUpdate dialogue = DialogueManager.getInstance()
						.getDialogue(rank.getDialogueId());
				if (dialogue.getUserId().equals(
						AccountManager.getInstance().getCurrentUserId())) {
					bestRank = i + 1;
				}

			}

			// When no entry scores lower, the score places only if fewer than 20 entries exist,
			// taking the slot after the last; three entries give rank 4. Otherwise rank stays 0.
			if (result.rank == 0 && ranks.size() < 20) {
				result.rank = ranks.size() + 1;
				if (bestRank == 0) {
					result.isNewBest = true;
				}
			}
		}

		return result;
	}

	/**
	 * The score goes to MyScoreRequester only the first time a course gets one, while
	 * lastPracticeScore is still null. Setting lastPracticeTime and calling refreshCourseList
	 * moves this course to the front of courseIds.
	 */
	private void saveScore(int score) {
		if (currentSceneId > 0) {
			LocalCourse course = localCourses.get(currentSceneId);
			if (course != null) {
				if (course.getLastPracticeScore() == null) {
					MyScoreRequester.submitMyScore(currentSceneId, score);
				}

				course.setLastPracticeScore(score);
				course.setLastPracticeTime(System.currentTimeMillis());
				LocalCourseTasks.saveLocalCourseAsync(course);
				refreshCourseList();
				EventBus.getDefault().post(
						new LocalCourseListEvent(ErrorCode.NO_ERROR.getCode(), ""));
			}
		}
	}

	// root mean square of the line scores, blended with how close the
	// recorded duration is to the reference duration
	private int calculateScore() {
		Audio ref = audios.get(selectedRoleId);
		int recDuration = 0;
		int refDuration = 0;
		double result = 0;
		int count = 0;
		// Only selectedRoleId lines count. Any such line without a take makes the whole score -1.
		for (int i = 0; i < scoreSheet.size(); ++i) {
			DialogueLine line = scoreSheet.getLine(i);
			if (line == null) {
				continue;
			}

			if (line.role == selectedRoleId) {
				if (audio.recordExist(i) != 1) {
					return -1;
				}

				// The reference is the practice Audio for the same role. Durations are summed only
				// over lines where both it and the user's take report a positive length.
				if (ref != null) {
					int refDur = ref.recordDuration(i);
					int recDur = audio.recordDuration(i);
					if (refDur > 0 && recDur > 0) {
						refDuration += refDur;
						recDuration += recDur;
					}
				}

				result += Math.pow(audio.getLineScore(i), 2);
				++count;
			}
		}

		if (count <= 0) {
			return -1;
		}

		// Example: line scores 80 and 90 give sqrt((6400 + 8100) / 2) ≈ 85.15, times 0.94 ≈ 80.04.
		// With a reference total of 10000 and a recorded total of 11000, time = (int)((1 - 1000 /
		// 10000) * 10) = 9. The result is 0.9 * 80.04 + 9 ≈ 81.04, returned as 81. Timing adds at
		// most 10, and a gap of the reference length or more adds 0.
		result = 0.94 * Math.sqrt(result / count);
		if (refDuration > 0) {
			int time = (int) ((1.0 - Math.abs(recDuration - refDuration) * 1.0
					/ refDuration) * 10);
			result = 0.9 * result + (time >= 0 ? time : 0);
		}

		return (int) result;
	}

	/**
	 * Requires every line to be recorded and a score of at least 60. Other roles' practices,
	 * judged by their role id (getUserId) against selectedRoleId, are sent along.
	 */
	public int submit() {
		// Also requires login. The take is exported under a random-id prefix, so it gets its own
		// file and exportRecordFile leaves the local course unchanged. Returns
		// PracticePublisher.start()'s value; onSubmitSucc and onSubmitFail take the outcome.
		int result = -1; // operation fail
		if (!AccountManager.getInstance().isLoggedIn() || !isAllRecorded()) {
			return result;
		}

		int score = calculateScore();
		if (score < 60) {
			return result;
		}

		String recFile = exportRecordFile(String.valueOf(ModelUtils
				.nextRandomId()));
		if ("".equals(recFile)) {
			return result;
		}

		Set<Long> ids = new HashSet<Long>();
		Iterator<Entry<Long, Practice>> it = practices.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Practice> entry = it.next();
			Practice practice = entry.getValue();
			if (practice.getUserId() != selectedRoleId) {
				ids.add(practice.getId());
			}
		}

		PracticePublisher publisher = new PracticePublisher(currentSceneId,
				selectedRoleId, score, recFile, ids);
		return publisher.start();
	}

	public void onSubmitSucc(PracticePublisher task) {
		task.unregister();

		ScoreResponse rsp = new ScoreResponse(ErrorCode.NO_ERROR.getCode(), "",
				task.getSceneId(), task.getRoleId(), task.getScore());
		EventBus.getDefault().post(rsp);
	}

	/**
	 * The exported file was made only for this submission, so on failure it and its ".as"
	 * companion are deleted. File.delete just returns false for a missing file.
	 */
	public void onSubmitFail(PracticePublisher task, int err, String errmsg) {
		task.unregister();

		File src = new File(task.getFilePath());
		src.delete();

		File as = new File(task.getFilePath() + ".as");
		as.delete();

		ScoreResponse rsp = new ScoreResponse(err, errmsg, task.getSceneId(),
				task.getRoleId(), task.getScore());
		EventBus.getDefault().post(rsp);
	}

	/**
	 * Needs currentSceneId set and audioEngine created by init. The working file
	 * audioDir/recordFileName is the same for every session. restoreProgress runs last because it
	 * imports into the new Audio and reads scoreSheet for the default role.
	 */
	private void initScoreSheet() {
		if (audio != null) {
			audio.dispose();
			audio = null;
		}

		SceneUpdate scene = SceneCache.getInstance().getScene(currentSceneId);
		assert scene != null && scene.getLmFile() != null
				&& !"".equals(scene.getLmFile());

		String audioPath = new File(audioDir, recordFileName).getPath();
		audio = audioEngine.createAudio();
		audio.scoreInit(audioPath, scene.getLmFile());
		audio.regOnCompletionListener(this);
		scoreSheet = new DialogueLineList();
		scoreSheet.parse(scene.getLine());

		restoreProgress();
	}

	/**
	 * Does not clear practices first; each loaded practice replaces any earlier one with the same
	 * role id.
	 */
	private void loadDialogues() {
		DialogueUpdate dialogue = DialogueManager.getInstance().getDialogue(
				currentDialogueId);
		assert dialogue != null;

		Set<Long> practiceIds = dialogue.getIds();
		assert practiceIds != null && practiceIds.size() > 0;
		Iterator<Long> it = practiceIds.iterator();
		while (it.hasNext()) {
			loadPractice(it.next());
		}
	}

	// reloads the last saved recording of this course if it belongs to the
	// current dialogue, otherwise falls back to the default role
	private void restoreProgress() {
		LocalCourse course = localCourses.get(currentSceneId);
		// The && chain calls importRecord only after every other check passes, so only a take
		// saved for this same dialogue is imported.
		if (course != null && course.getDialogueId() != null
				&& course.getDialogueId() == currentDialogueId
				&& course.getLastPracticeRole() != null
				&& course.getLastPracticeRole() > 0
				&& course.getLastRecordPath() != null
				&& !"".equals(course.getLastRecordPath())
				&& audio.importRecord(course.getLastRecordPath()) == 0) {
			// A restored take counts as committed, so both role ids are set.
			activeRoleId = course.getLastPracticeRole();
			selectedRoleId = activeRoleId;
		} else {
			resetActiveRole();
		}
	}

	/**
	 * Picks the role of the second line when there are two or more lines, otherwise the first.
	 * selectedRoleId is left as it was.
	 */
	private void resetActiveRole() {
		if (scoreSheet == null || scoreSheet.size() <= 0) {
			return;
		}

		int pos = 0;
		// Example: lines spoken by roles A, B, A make B active; a single line makes its own role
		// active.
		if (scoreSheet.size() > 1) {
			pos = 1;
		}

		DialogueLine line = scoreSheet.getLine(pos);
		activeRoleId = line.role;
	}

	/**
	 * Keeps only the record at the given line index. Passing -1 removes all of them.
	 */
	private void removeOtherRecords(int index) {
		if (audio == null || scoreSheet == null || scoreSheet.size() <= 0) {
			return;
		}

		for (int i = 0; i < scoreSheet.size(); ++i) {
			if (i != index) {
				audio.removeRecord(i);
			}
		}
	}

	/**
	 * Any earlier Audio for the same role is disposed and replaced. A failed import leaves no
	 * Audio for that role, while the practice stays in practices.
	 */
	private void loadPractice(long practiceId) {
		Practice practice = PracticeCache.getInstance().getPractice(practiceId);
		assert practice != null && practice.getTranslation() != null
				&& !"".equals(practice.getTranslation());

		practices.put(practice.getUserId(), practice);
		Audio oldAudio = audios.remove(practice.getUserId());
		if (oldAudio != null) {
			oldAudio.dispose();
		}

		// This local shadows the audio field; the scoring Audio is not touched.
		Audio audio = audioEngine.createAudio();
		if (audio.importRecord(practice.getTranslation()) == 0) {
			audio.regOnCompletionListener(this);
			audios.put(practice.getUserId(), audio);
		}
	}

	/**
	 * index must be a valid line of scoreSheet.
	 */
	private boolean isActiveRoleLine(int index) {
		assert scoreSheet != null && activeRoleId > 0;
		DialogueLine line = scoreSheet.getLine(index);
		return line.role == activeRoleId;
	}

	private void postSceneChanged(long sceneId) {
		Set<Long> sceneIds = new HashSet<Long>();
		sceneIds.add(sceneId);
		EventBus.getDefault().post(new ScenesChangedEvent(sceneIds));
	}

	/**
	 * Clears session state only. localCourses, courseIds and pending tasks are kept.
	 */
	private void reset() {
		releaseAudio();
		clearPractices();
		scoreSheet = null;
		currentSceneId = 0;
		currentDialogueId = 0;
		activeRoleId = 0;
		selectedRoleId = 0;
	}

	private void releaseAudio() {
		if (audio != null) {
			audio.dispose();
			audio = null;
		}
	}

	/**
	 * Each practice Audio is disposed before the map drops it.
	 */
	private void clearPractices() {
		practices.clear();
		if (audios.size() > 0) {
			Iterator<Entry<Long, Audio>> it = audios.entrySet().iterator();
			while (it.hasNext()) {
				it.next().getValue().dispose();
			}

			audios.clear();
		}
	}

	/**
	 * The empty prefix marks this as the course's own progress file, so exportRecordFile also
	 * saves the path and role into the local course.
	 */
	private String exportCurrent() {
		return exportRecordFile("");
	}

	/**
	 * Returns "" with no session, when no selected-role line has a take, or when export fails; one
	 * recorded line is enough. The name is prefix + user id + "_" + scene id + ".oc". For example,
	 * prefix "", user 7 and scene 42 give "7_42.oc", the same name on each progress export.
	 */
	private String exportRecordFile(String prefix) {
		if (currentSceneId <= 0 || audio == null) {
			return "";
		}

		boolean exist = false;
		for (int i = 0; i < scoreSheet.size(); ++i) {
			DialogueLine line = scoreSheet.getLine(i);
			assert line != null;
			if (line.role == selectedRoleId) {
				if (audio.recordExist(i) == 1) {
					exist = true;
					break;
				}
			}
		}
		if (!exist) {
			return "";
		}

		String path = StorageUtil.recordFile(prefix
				+ AccountManager.getInstance().getCurrentUserId() + "_"
				+ currentSceneId + ".oc");
		int error = audio.exportRecord(path);
		if (error == 0) {
			LocalCourse course = localCourses.get(currentSceneId);
			if (course != null && "".equals(prefix)) {
				course.setDialogueId(currentDialogueId);
				course.setLastPracticeRole(selectedRoleId);
				course.setLastRecordPath(path);
				LocalCourseTasks.saveLocalCourseAsync(course);
			}

			return path;
		}

		return "";
	}

	/**
	 * True when the current scene has a local course; with no session it looks up key 0.
	 */
	public boolean hasCourse() {
		return localCourses.containsKey(currentSceneId);
	}

	public boolean hasLocalCourse(long sceneId) {
		return localCourses.containsKey(sceneId);
	}

	/**
	 * Adds a course for the scene if none exists, and returns 0 in every case. A scene load starts
	 * unless one is already tracked. A synchronous result fills the dialogue id at once, an async
	 * one stays in loadingCourses for onLoadSucc, and a failure leaves it null. The id goes to the
	 * front of courseIds without a re-sort.
	 */
	public int addCourse(long sceneId) {
		if (!hasLocalCourse(sceneId)) {
			LocalCourse course = new LocalCourse(null, AccountManager
					.getInstance().getCurrentUserId(), sceneId, null,
					System.currentTimeMillis(), System.currentTimeMillis(),
					null, null, null);

			if (!loadingCourses.containsKey(sceneId)) {
				SceneWatcher watcher = new SceneWatcher(sceneId);
				int result = watcher.start();
				if (result < 0) {
					watcher.unregister();
				} else if (result == 0) {
					watcher.unregister();
					course.setDialogueId(watcher.getDialogueId());
				} else {
					loadingCourses.put(sceneId, watcher);
				}
			}

			localCourses.put(sceneId, course);
			courseIds.add(0, sceneId);
			EventBus.getDefault().post(
					new LocalCourseListEvent(ErrorCode.NO_ERROR.getCode(), ""));
			postSceneChanged(sceneId);
			LocalCourseTasks.saveLocalCourseAsync(course);
		}

		return 0;
	}

	/**
	 * Adds the session's scene as a local course with its current dialogue id. Returns -1 with no
	 * session and 0 otherwise, including when the course already exists.
	 */
	public int createCourse() {
		if (currentSceneId <= 0) {
			return -1;
		}

		if (hasCourse()) {
			return 0;
		}

		LocalCourse course = new LocalCourse(null, AccountManager.getInstance()
				.getCurrentUserId(), currentSceneId, currentDialogueId,
				System.currentTimeMillis(), System.currentTimeMillis(), null,
				null, null);
		localCourses.put(currentSceneId, course);
		courseIds.add(0, currentSceneId);
		EventBus.getDefault().post(
				new LocalCourseListEvent(ErrorCode.NO_ERROR.getCode(), ""));
		postSceneChanged(currentSceneId);
		LocalCourseTasks.saveLocalCourseAsync(course);
		return 0;
	}

	/**
	 * The scoring Audio and each practice Audio register this listener. When any of them finishes
	 * playback, it posts PlaybackCompleteEvent with the current dialogue id and the line index.
	 */
	@Override
	public void OnCompletion(Audio audio, int index) {
		EventBus.getDefault().post(
				new PlaybackCompleteEvent(currentDialogueId, index));
	}
}
