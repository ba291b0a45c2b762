/*
 * Gathers a set of practices, the users named by their scene ids, and a downloaded file for each
 * practice whose translation is empty. Unless start finds everything already cached, it then
 * reports the outcome to PracticeCache. start checks PracticeCache first and asks
 * PracticeTaskLauncher for anything lacking. Later answers arrive as bus events on the main
 * thread, and each one calls onStep, which moves state through INIT, LOADING_INFO_FROM_DB,
 * READING_PRACTICE, READING_INFO and TASK_FINISHED. Missing practices are requested first, then
 * user reads and downloads are started together, and tryFinish merges everything once all have
 * answered. Any failure cancels pending work and reports through finishSync; stop unsubscribes
 * from the bus.
 */
package com.minelor.trump.loading;

import android.annotation.SuppressLint;

import com.minelor.trump.protocol.PracticeListResponse;
import com.minelor.trump.protocol.PracticeUserMapResponse;
import com.minelor.trump.protocol.UrlPathResponse;
import com.minelor.trump.protocol.UserListResponse;
import com.minelor.trump.api.DownloadFileHelper;
import com.minelor.trump.api.PracticeTaskLauncher;
import com.minelor.trump.api.ReadPracticeRequester;
import com.minelor.trump.api.ReadUserHelper;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PracticeLoader
{
    /**
     * Only moves forward; once TASK_FINISHED is reached, onStep ignores every event.
     */
    private LoadState state = LoadState.INIT;

    /**
     * The ids asked for; they are handed back to PracticeCache when the load ends, whether it
     * succeeds or fails.
     */
    private Set<Long> ids = null;

    // id -> user
    private Map<Long, User> users = new HashMap<>();
    // id
    private Set<Long> userIds = new HashSet<>();

    // id -> practice
    private Map<Long, Practice> practices = new HashMap<>();
    /**
     * Ids not found in PracticeCache; a PracticeUserMapResponse removes the ones it returns, and
     * the rest are requested through ReadPracticeRequester.
     */
    private Set<Long> missingPracticeIds = new HashSet<>();

    /**
     * Maps a practice id to the path from its finished download; tryFinish writes each path into
     * that practice's translation.
     */
    private Map<Long, String> infoTexts = new HashMap<>();
    /**
     * Practices with a null or empty translation; every id here also has an entry in practices,
     * which the download step relies on.
     */
    private Set<Long> pendingInfoIds = new HashSet<>();

    /**
     * Id of the outstanding practice read, or 0 when none is outstanding; responses carrying any
     * other tag are ignored.
     */
    private int practiceRequestId = 0;
    /**
     * Same rule as practiceRequestId, applied to the user read.
     */
    private int userRequestId = 0;

    // file request id -> id
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Long> fileRequests = new HashMap<>();

    public PracticeLoader(Set<Long> ids)
    {
        this.ids = ids;
        EventBus.getDefault().register(this, 50);
    }

    /**
     * Cancels outstanding work before marking the load finished, so no later response can advance
     * it, then reports the code and reason together with the requested ids.
     */
    private void failWith(int code, String reason)
    {
        cancelPending();
        state = LoadState.TASK_FINISHED;
        PracticeCache.getInstance().finishSync(code, reason, ids);
    }

    /**
     * Runs the step for the current state; the event only names what finished, and the asserts
     * check it when assertions are on. Steps with nothing to wait for call onStep again directly,
     * so a single event can carry the loader through several states.
     */
    private void onStep(LoadEvent event)
    {
        if (state == LoadState.INIT)
        {
            // Not started yet; nothing to do.
        }
        else if (state == LoadState.LOADING_INFO_FROM_DB)
        {
            assert event == LoadEvent.INFO_LOADED;
            if (missingPracticeIds.size() > 0)
            {
                // A positive id means the read started and a negative one fails the load; 0
                // neither advances nor fails, so the loader stays in this state.
                int reqId = ReadPracticeRequester.requestReadPractice(missingPracticeIds, 1);
                if (reqId > 0)
                {
                    practiceRequestId = reqId;
                    state = LoadState.READING_PRACTICE;
                }
                else if (reqId < 0)
                {
                    failWith(ErrorCode.NETWORK_ERROR.getCode(), "");
                }
            }
            else
            {
                // Nothing is missing, so the practice read is skipped by stepping straight into
                // the next state.
                state = LoadState.READING_PRACTICE;
                onStep(LoadEvent.PRACTICE_READ);
            }
        }
        else if (state == LoadState.READING_PRACTICE)
        {
            assert event == LoadEvent.PRACTICE_READ;
            // Becomes true when either a user read or a download starts, not only a file.
            boolean needWaitFile = false;
            if (userIds.size() > 0)
            {
                // Any return of 0 or less fails the load.
                int reqId = ReadUserHelper.readUsers(userIds, 5);
                if (reqId <= 0)
                {
                    failWith(ErrorCode.NETWORK_ERROR.getCode(), "");
                    return;
                }
                else
                {
                    userRequestId = reqId;
                    needWaitFile = true;
                }
            }
            if (pendingInfoIds.size() > 0)
            {
                // Each download fetches the URL held in the practice's text into an audio file
                // named after that URL. A failed start goes through failWith, which cancels the
                // downloads already started.
                for (long id : pendingInfoIds)
                {
                    Practice practice = practices.get(id);
                    assert practice != null;
                    int reqId = DownloadFileHelper.startDownload(
                            practice.getText(),
                            StorageUtil.audioFile(ModelUtils.fileNameFromUrl(practice.getText())));
                    if (reqId > 0)
                    {
                        fileRequests.put(reqId, id);
                        needWaitFile = true;
                    }
                    else
                    {
                        failWith(ErrorCode.NETWORK_ERROR.getCode(), "");
                        return;
                    }
                }
            }
            // The state changes before the check, so the FILE_READ step below, or any later
            // answer, reaches tryFinish.
            state = LoadState.READING_INFO;
            if (!needWaitFile)
            {
                onStep(LoadEvent.FILE_READ);
            }
        }
        else if (state == LoadState.READING_INFO)
        {
            tryFinish();
        }
        else
        {
            assert state == LoadState.TASK_FINISHED;
        }
    }

    /**
     * Returns true only when every id is cached and each practice has a known user for its scene
     * id and a nonempty translation; null or empty ids also give true. Along the way it fills
     * missingPracticeIds, userIds and pendingInfoIds, and keeps in practices only the practices
     * that need a download. Example: ids {1, 2}, with 1 cached and complete and 2 absent, gives
     * false with missingPracticeIds {2}.
     */
    private boolean loadFromCache()
    {
        boolean success = true;
        if (ids != null && ids.size() > 0)
        {
            for (long id : ids)
            {
                Practice practice = PracticeCache.getInstance().getPractice(id);
                if (practice == null)
                {
                    missingPracticeIds.add(id);
                    success = false;
                }
                else
                {
                    // The practice's scene id is looked up as a user id.
                    if (!AccountManager.getInstance().hasUser(practice.getSceneId()))
                    {
                        userIds.add(practice.getSceneId());
                        success = false;
                    }
                    if (practice.getTranslation() == null || "".equals(practice.getTranslation()))
                    {
                        pendingInfoIds.add(id);
                        practices.put(id, practice);
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Called on every event once the loader is in READING_INFO. It returns quietly until every
     * answer is in, and the merge then runs once, because the state becomes TASK_FINISHED.
     */
    private void tryFinish()
    {
        if (state.ordinal() < LoadState.READING_INFO.ordinal())
        {
            return;
        }
        // Waits until every pending file has a path, and until the practice and user requests have
        // answered when any were requested. A partial or empty result counts. Example: 3 missing
        // practices and 1 returned is enough to go on.
        if ((pendingInfoIds.size() > 0 && infoTexts.size() < pendingInfoIds.size()) ||
                (missingPracticeIds.size() > 0 && practiceRequestId != 0) ||
                (userIds.size() > 0 && userRequestId != 0))
        {
            return;
        }
        // Each downloaded path replaces the empty translation of its practice; practices is sure
        // to hold that practice because every pending id was put there.
        if (infoTexts.size() > 0)
        {
            for (Map.Entry<Long, String> entry : infoTexts.entrySet())
            {
                Practice practice = practices.get(entry.getKey());
                assert practice != null;
                practice.setTranslation(entry.getValue());
            }
        }
        // All collected practices, including those just given paths, go into PracticeCache, and
        // the users read go to AccountManager. Both are then saved together through
        // PracticeTaskLauncher.
        if (practices.size() > 0)
        {
            PracticeCache.getInstance().cachePractices(practices);
            missingPracticeIds.clear();
        }
        if (users.size() > 0)
        {
            AccountManager.getInstance().addUsers(users);
            userIds.clear();
        }
        if (practices.size() > 0 || users.size() > 0)
        {
            PracticeTaskLauncher.savePracticesAndUsers(practices, users);
        }
        state = LoadState.TASK_FINISHED;
        // Besides failWith, this is the only place that reports to PracticeCache.
        PracticeCache.getInstance().finishSyncSuccess(ids);
    }

    // Return 0 if success or no need to request data from Internet, 1 if need request data.
    public int start()
    {
        // When everything is already cached, the loader finishes at once without calling
        // finishSync or finishSyncSuccess.
        if (loadFromCache())
        {
            state = LoadState.TASK_FINISHED;
            return 0;
        }
        else
        {
            // The loader then waits for a PracticeUserMapResponse, whose handler sends
            // INFO_LOADED, the only event this state expects.
            PracticeTaskLauncher.loadPracticesAndUsers(missingPracticeIds, userIds);
            state = LoadState.LOADING_INFO_FROM_DB;
            return 1;
        }
    }

    // Always returns 0.
    public int cancelPending()
    {
        // Resetting each id to 0 makes late responses to the cancelled reads fail the tag check in
        // their handlers.
        if (practiceRequestId != 0)
        {
            ReadPracticeRequester.cancelReadPractice(practiceRequestId);
            practiceRequestId = 0;
        }
        if (userRequestId != 0)
        {
            ReadUserHelper.cancelUsers(userRequestId);
            userRequestId = 0;
        }
        // Removing through the iterator empties fileRequests without a
        // ConcurrentModificationException, so late download answers are ignored as well.
        for (Iterator<Map.Entry<Integer, Long>> it = fileRequests.entrySet().iterator(); it.hasNext(); )
        {
            DownloadFileHelper.cancelDownload(it.next().getKey());
            it.remove();
        }
        return 0;
    }

    /**
     * After this call the bus no longer delivers events to the loader.
     */
    public void stop()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Answers tagged for another request are ignored. Clearing userRequestId marks the user read
     * as answered, which tryFinish waits for. A null list counts as success with no users.
     */
    public void onEventMainThread(UserListResponse response)
    {
        if (response.getTag() != userRequestId)
        {
            return;
        }
        userRequestId = 0;
        if (response.getCode() == ErrorCode.NO_ERROR.getCode())
        {
            List<User> userList = response.getUsers();
            if (userList != null)
            {
                for (User user : userList)
                {
                    users.put(user.getId(), user);
                }
            }
            onStep(LoadEvent.USER_READ);
        }
        else
        {
            failWith(response.getCode(), response.getMsg());
        }
    }

    /**
     * Only tags of this loader's downloads are handled; removing the tag on first use means a
     * repeated answer is dropped.
     */
    public void onEventMainThread(UrlPathResponse response)
    {
        if (!fileRequests.containsKey(response.getTag()))
        {
            return;
        }
        Long id = fileRequests.remove(response.getTag());
        if (response.getCode() == ErrorCode.NO_ERROR.getCode())
        {
            infoTexts.put(id, response.getPath());
            onStep(LoadEvent.FILE_READ);
        }
        else
        {
            failWith(response.getCode(), response.getMsg());
        }
    }

    /**
     * Has no tag or state check, so it acts on every such response posted to the bus.
     */
    public void onEventMainThread(PracticeUserMapResponse response)
    {
        Map<Long, User> users = response.getUsers();
        if (users != null && users.size() > 0)
        {
            for (Iterator<Map.Entry<Long, User>> iter = users.entrySet().iterator(); iter.hasNext(); )
            {
                Map.Entry<Long, User> e = iter.next();
                User user = e.getValue();
                // Users already known to AccountManager are dropped from the response's map and
                // from userIds; the remaining users are added.
                if (AccountManager.getInstance().hasUser(user.getId()))
                {
                    userIds.remove(user.getId());
                    iter.remove();
                }
            }
            if (users.size() > 0)
            {
                AccountManager.getInstance().addUsers(users);
            }
        }
        Map<Long, Practice> practices = response.getPractices();
        if (practices != null && practices.size() > 0)
        {
            // Each returned practice stops counting as missing. Complete ones go straight into
            // PracticeCache, while ones with an empty translation wait for a download.
            for (Map.Entry<Long, Practice> e : practices.entrySet())
            {
                Practice practice = e.getValue();
                // Its scene id is queued as a user to read when AccountManager lacks it.
                if (!AccountManager.getInstance().hasUser(practice.getSceneId()))
                {
                    userIds.add(practice.getSceneId());
                }
                missingPracticeIds.remove(practice.getId());
                if (practice.getTranslation() == null || "".equals(practice.getTranslation()))
                {
                    pendingInfoIds.add(practice.getId());
                    this.practices.put(practice.getId(), practice);
                }
                else // Object is complete.
                {
                    PracticeCache.getInstance().cachePractice(practice);
                }
            }
        }
        // Steps even when the response held nothing, so the loader still moves on to any practice
        // read it needs.
        onStep(LoadEvent.INFO_LOADED);
    }

    /**
     * Unlike the map handler, this one keeps every returned practice in practices, complete or
     * not, so tryFinish caches them all. A null or empty list still steps the loader.
     */
    public void onEventMainThread(PracticeListResponse response)
    {
        if (response.getTag() != practiceRequestId)
        {
            return;
        }
        practiceRequestId = 0;
        if (response.getCode() == ErrorCode.NO_ERROR.getCode())
        {
            List<Practice> practiceList = response.getPractices();
            if (practiceList != null && practiceList.size() > 0)
            {
                for (Practice practice : practiceList)
                {
                    practices.put(practice.getId(), practice);
                    if (!AccountManager.getInstance().hasUser(practice.getSceneId()))
                    {
                        userIds.add(practice.getSceneId());
                    }
                    if (practice.getTranslation() == null || "".equals(practice.getTranslation()))
                    {
                        pendingInfoIds.add(practice.getId());
                    }
                }
            }
            onStep(LoadEvent.PRACTICE_READ);
        }
        else
        {
            failWith(response.getCode(), response.getMsg());
        }
    }
}
