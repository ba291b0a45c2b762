/*
 * Brings one cached scene to a fully loaded state and then reports the outcome through SceneCache.
 * start() picks the entry point: re-read the scene from the server, load missing ranks, users and
 * tags from the local database through DataTaskLauncher, or finish at once. advance() is a state
 * machine driven by the reply handlers. After the database load it starts tag reads, the lm file
 * download and reads of rank dialogues, then reads of the users who wrote those dialogues.
 * saveAndFinish waits for every launched request before merging the results into the shared caches
 * and saving them. The request id fields double as pending flags, and the caller must unregister
 * from EventBus when done.
 */
package com.minelor.trump.loading;

import de.greenrobot.event.EventBus;
import com.minelor.trump.api.DataTaskLauncher;
import com.minelor.trump.api.DownloadFileHelper;
import com.minelor.trump.api.ReadDialogueRequester;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.api.ReadTagHelper;
import com.minelor.trump.api.ReadUserHelper;
import com.minelor.trump.protocol.DialogueListResponse;
import com.minelor.trump.protocol.LessonListResponse;
import com.minelor.trump.protocol.TagDialogueUserResponse;
import com.minelor.trump.protocol.TagListResponse;
import com.minelor.trump.protocol.UrlPathResponse;
import com.minelor.trump.protocol.UserListResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.Rank;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneLoader {
    private SceneLoadState state = SceneLoadState.INIT;

    private long sceneId = 0;
    /**
     * Taken from SceneCache in start(). A server read is merged into this same object instead of
     * replacing it, and the downloaded lm path is set on it.
     */
    private SceneUpdate scene = null;

    // 使用精简的字段读取scene
    private boolean compact = false;
    /**
     * When set, resolveRankScore starts a practice sync for the first rank's dialogue at several
     * stages of the load.
     */
    private boolean withRank = false;
    /**
     * Results of server reads are held here until saveAndFinish merges them into the shared
     * caches. The database reply instead writes straight into the shared caches.
     */
    private Map<Long, DialogueUpdate> dialogues = new HashMap<Long, DialogueUpdate>();
    /**
     * Filled by the ensure checks and the dialogue reply, and shrunk by the database reply. Each
     * set is both the input of the next request and a condition saveAndFinish waits on.
     */
    private Set<Long> pendingRankIds = new HashSet<Long>();
    private Map<Long, User> users = new HashMap<Long, User>();
    private Set<Long> pendingUserIds = new HashSet<Long>();
    private Map<Long, Tag> tags = new HashMap<Long, Tag>();
    private Set<Long> pendingTagIds = new HashSet<Long>();
    /**
     * audioKey is set when the lm download starts, so audioKey being non-null while languageModel
     * is still null means saveAndFinish must keep waiting.
     */
    private String languageModel = null;
    private String audioKey = null;

    /**
     * Each is nonzero only while its request is pending: a launch must return a positive id to be
     * accepted, and cancelRequests cancels and zeroes every nonzero one.
     */
    private int sceneRequestId = 0;
    private int dialogueRequestId = 0;
    private int userRequestId = 0;
    private int tagRequestId = 0;
    private int lmRequestId = 0;

    public SceneLoader(long id, boolean compactMode, boolean rankMode) {
        sceneId = id;
        compact = compactMode;
        withRank = rankMode;

        EventBus.getDefault().register(this, 50);
    }

    /**
     * Cancels all outstanding requests and sets TASK_FINISHED so advance ignores later steps, then
     * reports the error to SceneCache for this scene.
     */
    private void finishWithError(int ec, String msg) {
        cancelRequests();
        state = SceneLoadState.TASK_FINISHED;
        SceneCache cache = SceneCache.getInstance();
        cache.finishSceneRequest(scene.getId(), ec, msg);
    }

    private void advance(LoadStep step) {
        // No step is expected before start() has run, so INIT ignores it.
        if (state == SceneLoadState.INIT) {
        } else if (state == SceneLoadState.READING_SCENE) {
            assert(step == LoadStep.SCENE_READ);
            // A freshly read scene must still carry members, ranks and audio url (a compact
            // read is taken as read); otherwise the load stops with an internal error.
            if (!compact && !isSceneComplete()) {
                finishWithError(ErrorCode.INTERNAL_ERROR.getCode(), "");
            } else {
                resolveRankScore();
                // isFullyLoaded also refills the pending id sets as a side effect, so it must run
                // before loadEntities reads them.
                if (!isFullyLoaded()) {
                    DataTaskLauncher.loadEntities(AccountManager.getInstance().getCurrentUserId(), pendingRankIds, pendingUserIds, pendingTagIds);
                    state = SceneLoadState.LOADING_INFO_FROM_DB;
                } else {
                    // Scene全部从缓存读取
                    state = SceneLoadState.TASK_FINISHED;
                    SceneCache cache = SceneCache.getInstance();
                    // Success is reported with cancelSceneRequest, the same call saveAndFinish
                    // ends with.
                    cache.cancelSceneRequest(scene.getId());
                }
            }
        } else if (state == SceneLoadState.LOADING_INFO_FROM_DB) {
            assert(step == LoadStep.INFO_LOADED);
            assert(isSceneComplete());
            // Recomputed because the database reply may just have added the rank dialogue to
            // DialogueManager.
            resolveRankScore();
            // Tags still missing after the database load are read from the server. This read runs
            // at the same time as the lm download and the rank reads below.
            if (pendingTagIds.size() > 0) {
                int tid = ReadTagHelper.readTags(pendingTagIds);
                if (tid <= 0) {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                    return;
                }
                tagRequestId = tid;
            }

            // The download starts only when no local lm file is recorded. audioKey is set so that
            // saveAndFinish waits for the downloaded path.
            if (scene.getLmFile() == null || "".equals(scene.getLmFile())) {
                assert (scene.getLm() != null && !"".equals(scene.getLm()));
                String name = ModelUtils.fileNameFromUrl(scene.getLm());
                int did = DownloadFileHelper.startDownload(scene.getLm(), StorageUtil.sceneFile(name));
                if (did <= 0) {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                    return;
                }
                lmRequestId = did;  // 保证一定为非0
                audioKey = scene.getLm();
            }

            if (pendingRankIds.size() > 0) {
                int did = ReadDialogueRequester.requestReadDialogue(pendingRankIds, 5);
                if (did <= 0) {
                    finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                    return;
                }
                dialogueRequestId = did;  // 保证一定为非0, 是不是所有的值都可以
                state = SceneLoadState.READING_INFO;
            } else {
                state = SceneLoadState.READING_INFO;
                advance(LoadStep.DIALOGUE_READ);
            }
        } else if (state == SceneLoadState.READING_INFO) {
            // Only the dialogue step can start user reads, because that handler adds dialogue
            // authors unknown to AccountManager to pendingUserIds.
            if (step == LoadStep.DIALOGUE_READ) {
                resolveRankScore();
                if (pendingUserIds.size() > 0) {
                    int uid = ReadUserHelper.readUsers(pendingUserIds, 5);
                    if (uid <= 0) {
                        finishWithError(ErrorCode.NETWORK_ERROR.getCode(), "");
                        return;
                    }
                    userRequestId = uid;  // 保证一定为非0
                } else {
                    saveAndFinish();
                }
            } else {
                // Tag, lm and user replies all go to saveAndFinish, which returns early until
                // every other launched request has replied.
                saveAndFinish();
            }
        } else {
            assert(state == SceneLoadState.TASK_FINISHED);
        }
    }

    /**
     * Returns 0 when rank mode is off, and -1 when the first rank, its dialogue or that dialogue's
     * practice ids are missing. Otherwise it returns whatever PracticeCache.startSync returns. The
     * dialogue is looked up in DialogueManager first, then in this loader's server results.
     */
    private int resolveRankScore() {
        int res = 0;
        if (withRank) {
            assert(isSceneComplete());
            Rank nr = scene.getRanks().get(0);
            if (nr == null) {
                res = -1;
            } else {
                DialogueUpdate nd = DialogueManager.getInstance().getDialogue(nr.getDialogueId());
                if (nd == null) {
                    nd = dialogues.get(nr.getDialogueId());
                }
                if (nd == null) {
                    res = -1;
                } else {
                    Set<Long> ids = nd.getIds();
                    if (ids != null && ids.size() > 0) {
                        PracticeCache pc = PracticeCache.getInstance();
                        res = pc.startSync(ids);
                    } else {
                        res = -1;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Returns true only if the scene has ranks and every rank's dialogue and that dialogue's
     * author are known. Each missing dialogue id or author id is queued in a pending set, and an
     * author is checked only for a dialogue that is already present.
     */
    private boolean ensureRanksLoaded() {
        assert(scene != null);
        boolean rv = false;
        if (scene.getRanks() != null && scene.getRanks().size() > 0) {
            rv = true;
            AccountManager am = AccountManager.getInstance();
            DialogueManager dm = DialogueManager.getInstance();
            for (Rank r : scene.getRanks()) {
                if (!dm.containsDialogue(r.getDialogueId())) {
                    rv = false;
                    pendingRankIds.add(r.getDialogueId());
                } else {
                    DialogueUpdate dlg = dm.getDialogue(r.getDialogueId());
                    assert(dlg != null);
                    if (!am.hasUser(dlg.getUserId())) {
                        rv = false;
                        pendingUserIds.add(dlg.getUserId());
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Returns false when the scene has no members; each member unknown to AccountManager is queued
     * into pendingUserIds.
     */
    private boolean ensureUsersLoaded() {
        assert(scene != null);
        boolean rv = false;
        if (scene.getMemberIds() != null && scene.getMemberIds().size() > 0) {
            rv = true;
            AccountManager am = AccountManager.getInstance();
            for (Long m : scene.getMemberIds()) {
                if (!am.hasUser(m)) {
                    rv = false;
                    pendingUserIds.add(m);
                }
            }
        }
        return rv;
    }

    /**
     * Same pattern for the scene's group ids: returns false when there are none, and each id
     * unknown to TagCache is queued into pendingTagIds.
     */
    private boolean ensureTagsLoaded() {
        assert(scene != null);
        boolean rv = false;
        if (scene.getGroupIds() != null && scene.getGroupIds().size() > 0) {
            rv = true;
            TagCache tc = TagCache.getInstance();
            for (Long t : scene.getGroupIds()) {
                if (!tc.hasTag(t)) {
                    rv = false;
                    pendingTagIds.add(t);
                }
            }
        }
        return rv;
    }

    /**
     * True when a downloaded lm file path is recorded. isFullyLoaded requires this, while
     * isSceneComplete checks only the lm url.
     */
    private boolean hasSceneKey() {
        assert(scene != null);
        return (scene.getLmFile() != null && !"".equals(scene.getLmFile()));
    }

    /**
     * In compact mode this is always false, so start() always re-reads the scene. Otherwise
     * members, ranks and audio url must all be non-empty; the lm file is downloaded later.
     */
    private boolean isSceneComplete() {
        assert(scene != null);
        boolean rv = (!compact);
        rv &= (scene.getMemberIds() != null && scene.getMemberIds().size() > 0);
        rv &= (scene.getRanks() != null && scene.getRanks().size() > 0);
        rv &= (scene.getLm() != null && !"".equals(scene.getLm()));
        return rv;
    }

    /**
     * Every check runs because &= does not short-circuit, so all the pending sets are filled even
     * after an earlier check has failed.
     */
    private boolean isFullyLoaded() {
        boolean rv = true;
        rv &= isSceneComplete();
        rv &= hasSceneKey();
        rv &= ensureTagsLoaded();
        rv &= ensureUsersLoaded();
        rv &= ensureRanksLoaded();

        return rv;
    }

    /**
     * Called after every reply; proceeds only once each queued kind has its reply, even an empty
     * one. Example: with tag and user ids pending and tags already received, it keeps waiting until
     * the user reply arrives.
     */
    private void saveAndFinish() {
        // Guards calls made before advance reaches READING_INFO.
        if (state.ordinal() < SceneLoadState.READING_INFO.ordinal()) return;
        if (pendingRankIds.size() > 0 && dialogueRequestId != 0) return;
        if (pendingTagIds.size() > 0 && tagRequestId != 0) return;
        if (pendingUserIds.size() > 0 && userRequestId != 0) return;
        // Example: audioKey set and languageModel still null means the lm download has not replied
        // yet.
        if (audioKey != null && languageModel == null) return;
        assert(dialogueRequestId == 0 && sceneRequestId == 0 && userRequestId == 0 && lmRequestId == 0 && tagRequestId == 0);
        // Server results reach the shared caches only here, all together. A pending set is cleared
        // only when its kind of reply actually returned something.
        if (dialogues.size() > 0) {
            DialogueManager.getInstance().mergeDialogues(dialogues);
            pendingRankIds.clear();
        }
        if (users.size() > 0) {
            AccountManager am = AccountManager.getInstance();
            am.addUsers(users);
            pendingUserIds.clear();
        }
        if (tags.size() > 0) {
            TagCache tc = TagCache.getInstance();
            tc.storeTags(tags);
            pendingTagIds.clear();
        }
        if (languageModel != null) {
            scene.setLmFile(languageModel);
        }
        // When no server read returned data and no lm file was downloaded, nothing is saved.
        if (dialogues.size() > 0 || users.size() > 0 || tags.size() > 0 || languageModel != null) {
            DataTaskLauncher.saveEntities(AccountManager.getInstance().getCurrentUserId(), scene, dialogues, users, tags);
        }
        state = SceneLoadState.TASK_FINISHED;
        SceneCache cache = SceneCache.getInstance();
        cache.cancelSceneRequest(sceneId);
    }

    /**
     * Returns -1 when the scene is not cached, its read cannot start, or rank resolution fails.
     * Returns 1 when loading continues asynchronously, and 0 when everything was already loaded.
     */
    public int start() {
        int res = -1;
        SceneCache cache = SceneCache.getInstance();
        scene = cache.getScene(sceneId);
        if (scene == null) {
            res = -1;
        } else if (!isSceneComplete()) {
            res = 1;
            Set<Long> l = new HashSet<Long>();
            l.add(scene.getId());
            int sid = ReadSceneHelper.readScenes(l, compact ? 15 : 10);
            // Here 0 also counts as failure, so sceneRequestId stays 0 and the state stays INIT.
            if (sid <= 0) {
                return -1;
            }
            sceneRequestId = sid;  // 保证一定为非0
            state = SceneLoadState.READING_SCENE;
        } else if (!isFullyLoaded()) {
            res = 1;
            DataTaskLauncher.loadEntities(AccountManager.getInstance().getCurrentUserId(), pendingRankIds, pendingUserIds, pendingTagIds);
            state = SceneLoadState.LOADING_INFO_FROM_DB;
        } else {
            res = resolveRankScore() < 0 ? -1 : 0;
        }
        return res;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void cancelRequests() {
        if (dialogueRequestId != 0) {
            ReadDialogueRequester.cancelReadDialogue(dialogueRequestId);
            dialogueRequestId = 0;
        }
        if (lmRequestId != 0) {
            DownloadFileHelper.cancelDownload(lmRequestId);
            lmRequestId = 0;
        }
        if (sceneRequestId != 0) {
            ReadSceneHelper.cancelScenes(sceneRequestId);
            sceneRequestId = 0;
        }
        if (tagRequestId != 0) {
            ReadTagHelper.cancelTags(tagRequestId);
            tagRequestId = 0;
        }
        if (userRequestId != 0) {
            ReadUserHelper.cancelUsers(userRequestId);
            userRequestId = 0;
        }
    }

    public void onEventMainThread(LessonListResponse response) {
        if (response.getTag() == sceneRequestId) {
            sceneRequestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                List<SceneUpdate> rl = response.getLessons();
                // An empty or missing list is not an error. advance then checks the unchanged
                // scene, and outside compact mode an incomplete scene ends with INTERNAL_ERROR.
                if (rl != null && rl.size() > 0) {
                    assert(rl.size() == 1);
                    SceneUpdate s = rl.get(0);
                    assert(s != null);
                    scene.mergeFrom(s);
                }
                advance(LoadStep.SCENE_READ);
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    public void onEventMainThread(UserListResponse response) {
        if (response.getTag() == userRequestId) {
            userRequestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                List<User> ul = response.getUsers();
                if (ul != null) {
                    // Users are buffered by id, so a duplicate overwrites the earlier entry;
                    // nothing reaches AccountManager before saveAndFinish.
                    for (User u : ul) {
                        users.put(u.getId(), u);
                    }
                }
                advance(LoadStep.USER_READ);
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    public void onEventMainThread(TagListResponse response) {
        if (response.getTag() == tagRequestId) {
            tagRequestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                List<Tag> ts = response.getTags();
                if (ts != null) {
                    for (Tag t : ts) {
                        tags.put(t.getId(), t);
                    }
                }
                advance(LoadStep.TAG_READ);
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
                if (dl != null) {
                    for (DialogueUpdate d : dl) {
                        dialogues.put(d.getId(), d);
                        // Authors of newly read rank dialogues are queued so that the
                        // DIALOGUE_READ step can request them.
                        if (!AccountManager.getInstance().hasUser(d.getUserId())) {
                            pendingUserIds.add(d.getUserId());
                        }
                    }
                }
                advance(LoadStep.DIALOGUE_READ);
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    public void onEventMainThread(UrlPathResponse response) {
        if (response.getTag() == lmRequestId) {
            lmRequestId = 0;
            if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
                // This path is what lets saveAndFinish get past its audioKey check.
                languageModel = response.getPath();
                advance(LoadStep.LM_READ);
            } else {
                finishWithError(response.getCode(), response.getMsg());
            }
        }
    }

    /**
     * This handler has no request-id check: every such event merges its data into the shared
     * caches and calls advance with INFO_LOADED, whatever this loader's state.
     */
    public void onEventMainThread(TagDialogueUserResponse response) {
        // dialogues
        Map<Long, DialogueUpdate> newDs = response.getDialogues();
        if (newDs != null && newDs.size() > 0) {
            DialogueManager.getInstance().mergeDialogues(newDs);
            // Ids found locally are dropped from the pending sets, so only the ones still missing
            // are requested from the server in the next step.
            pendingRankIds.removeAll(newDs.keySet());
        }

        // users
        Map<Long, User> newUs = response.getUsers();
        if (newUs != null && newUs.size() > 0) {
            AccountManager.getInstance().addUsers(newUs);
            pendingUserIds.removeAll(newUs.keySet());
        }

        // tags
        Map<Long, Tag> newTs = response.getTags();
        if (newTs != null && newTs.size() > 0) {
            TagCache.getInstance().storeTags(newTs);
            pendingTagIds.removeAll(newTs.keySet());
        }

        advance(LoadStep.INFO_LOADED);
    }
}
