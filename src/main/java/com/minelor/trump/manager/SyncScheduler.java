/*
 * Queues the ids of users, scenes and dialogues whose refresh time has expired; PeriodicSyncTask
 * sends each kind as one batch. The matching response, found by a tag equal to the stored request
 * id, frees the slot and merges the results into the owning cache. It then posts a change event
 * and saves the changed entries for the current user. A LoginEvent creates the handler and starts
 * polling; a LogoutEvent stops polling, cancels outstanding requests and empties every queue. A
 * single tracked scene is refreshed separately through SceneCache, and its SceneLoadedEvent posts
 * SceneRefreshedEvent.
 */
package com.minelor.trump.manager;

import android.content.Context;
import android.os.Handler;

import de.greenrobot.event.EventBus;
import com.minelor.trump.api.DataLoader;
import com.minelor.trump.api.ReadDialogueRequester;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.api.ReadUserHelper;
import com.minelor.trump.protocol.SceneRefreshedEvent;
import com.minelor.trump.protocol.DialogueListResponse;
import com.minelor.trump.protocol.LoginEvent;
import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.protocol.UsersChangedEvent;
import com.minelor.trump.protocol.DialoguesChangedEvent;
import com.minelor.trump.protocol.ScenesChangedEvent;
import com.minelor.trump.protocol.LessonListResponse;
import com.minelor.trump.protocol.SceneLoadedEvent;
import com.minelor.trump.protocol.UserListResponse;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Batches refresh requests for users, scenes and dialogues. PeriodicSyncTask sends each
 * batch every 30 s, with at most one request of each kind in flight.
 */
public class SyncScheduler
{
    private static SyncScheduler instance = new SyncScheduler();
    /**
     * Three days is 259,200,000 ms, which still fits in an int.
     */
    private final int userTtlMs = 3 * 24 * 60 * 60 * 1000;
    final int hourMs = 60 * 60 * 1000;
    /**
     * One day is 86,400,000 ms.
     */
    private final int dayMs = 24 * hourMs;
    final int pollIntervalMs = 30 * 1000;
    /**
     * Each kind keeps a pending set, a request id and an in-flight set. The queue methods skip ids
     * in flight; an id queued twice is held only once by the Set.
     */
    Set<Long> pendingUserIds = new HashSet<Long>();
    /**
     * A value of 0 means no request of this kind is outstanding.
     */
    int userRequestId = 0;
    Set<Long> inFlightUserIds = null;
    Set<Long> pendingSceneIds = new HashSet<Long>();
    int sceneRequestId = 0;
    Set<Long> inFlightSceneIds = null;
    Set<Long> pendingDialogueIds = new HashSet<Long>();
    int dialogueRequestId = 0;
    Set<Long> inFlightDialogueIds = null;
    /**
     * One scene, refreshed on its own at most hourly while tracked. trackedTime is its last
     * refresh in ms, and 0 forces a refresh.
     */
    long trackedId = 0;
    long trackedTime = 0;
    int trackedRequestId = 0;
    Handler handler = null;
    private PeriodicSyncTask pollTask = null;

    public SyncScheduler()
    {
    }

    public static SyncScheduler getInstance()
    {
        return instance;
    }
    
    /**
     * A null time counts as expired. Example: with a time of 1,000 and a ttl of 3,600,000, the
     * value expires only once the clock passes 3,601,000; at exactly 3,601,000 it is not yet
     * expired.
     */
    final Boolean isExpired(Long objTime, long ttlMs)
    {
        if (objTime == null) {
            return true;
        }
        
        long curMs = System.currentTimeMillis();
        if (curMs > objTime + ttlMs) {
            return true;
        }
        
        return false;
    }
    
    public void register(Context context)
    {
        EventBus.getDefault().register(this);
    }
    
    public void queueDialogue(DialogueUpdate dialogue)
    {
        if (dialogue == null) {
            return;
        }
        
        // Skipped if the dialogue's lcnt refresh time is within the last day.
        if (!isExpired(dialogue.getLcntRefreshTime(), dayMs)) {
            return;
        }
        
        if (inFlightDialogueIds != null && inFlightDialogueIds.contains(dialogue.getId())) {
            return;
        }
        
        pendingDialogueIds.add(dialogue.getId());
    }
    
    public void queueScene(SceneUpdate scene)
    {
        if (scene == null) {
            return;
        }
        
        // Skipped if the scene's pcnt refresh time is within the last day.
        if (!isExpired(scene.getPcntRefreshTime(), dayMs)) {
            return;
        }
        
        if (inFlightSceneIds != null && inFlightSceneIds.contains(scene.getId())) {
            return;
        }
        
        pendingSceneIds.add(scene.getId());
    }
    
    public void queueUser(User user)
    {
        if (user == null) {
            return;
        }
        
        if (!isExpired(user.getLastRefreshTime(), userTtlMs)) {
            return;
        }
        
        if (inFlightUserIds != null && inFlightUserIds.contains(user.getId())) {
            return;
        }
        
        pendingUserIds.add(user.getId());
    }
    
    public void trackScene(SceneUpdate scene)
    {
        if (scene != null) {
            trackedId = scene.getId();
            // A missing rank refresh time becomes 0, so the next polling round fetches the scene.
            if (scene.getRankRefreshTime() != null) {
                trackedTime = scene.getRankRefreshTime();
            } else {
                trackedTime = 0;
            }
        }
    }
    
    public void untrackScene(SceneUpdate scene)
    {
        // Clears tracking for any non-null scene passed, not only the tracked one.
        if (scene != null) {
            trackedId = 0;
            trackedTime = 0;
        }
    }
    
    public void onEventMainThread(SceneLoadedEvent response)
    {
        // Responses for other scenes are ignored. trackedTime is set even on failure, so a
        // failed fetch waits a full hour before retrying.
        if (response.getSceneId() != trackedId) {
            return;
        }
        
        trackedRequestId = 0;
        trackedTime = System.currentTimeMillis();
        if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
            SceneRefreshedEvent holder = new SceneRefreshedEvent(trackedId);
            EventBus.getDefault().post(holder);
        }
    }
    
    public void onEventMainThread(LessonListResponse response)
    {
        if (response.getTag() != sceneRequestId) {
            return;
        }
        
        // The slot and in-flight set are cleared before the error check. A failed batch is
        // therefore not retried automatically, but its ids can be queued again.
        sceneRequestId = 0;
        inFlightSceneIds = null;
        
        if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
            return;
        }
        
        Map<Long, SceneUpdate> sceneMap = SceneCache.getInstance().updateScenes(response.getLessons());
        // Only the entries returned by updateScenes are announced and saved. A null or empty map
        // posts nothing.
        if (sceneMap != null && sceneMap.size() > 0) {
            ScenesChangedEvent srcIds = new ScenesChangedEvent(sceneMap.keySet());
            EventBus.getDefault().post(srcIds);
            DataLoader.saveAll(AccountManager.getInstance().getCurrentUserId(), null, sceneMap, null, null, null);
        }
    }
    
    public void onEventMainThread(LogoutEvent response)
    {
        if (handler != null) {
            // Removing the queued post before dropping the handler ends the repost cycle.
            // PeriodicSyncTask also checks for a null handler.
            handler.removeCallbacks(pollTask);
            handler = null;
            pollTask = null;
        }
        
        pendingUserIds.clear();
        if (userRequestId > 0) {
            // Cancelling the request and zeroing its id means a late response no longer matches
            // any slot.
            ReadUserHelper.cancelUsers(userRequestId);
            userRequestId = 0;
        }
        inFlightUserIds = null;
        
        pendingSceneIds.clear();
        if (sceneRequestId > 0) {
            ReadSceneHelper.cancelScenes(sceneRequestId);
            sceneRequestId = 0;
        }
        inFlightSceneIds = null;
        
        pendingDialogueIds.clear();
        if (dialogueRequestId > 0) {
            ReadDialogueRequester.cancelReadDialogue(dialogueRequestId);
            dialogueRequestId = 0;
        }
        inFlightDialogueIds = null;
        
        trackedId = 0;
        trackedTime = 0;
        trackedRequestId = 0;
    }
    
    public void onEventMainThread(UserListResponse response)
    {
        if (response.getTag() != userRequestId) {
            return;
        }
        
        userRequestId = 0;
        inFlightUserIds = null;
        if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
            return;
        }
        
        Map<Long, User> userMap = AccountManager.getInstance().mergeUsers(response.getUsers());
        if (userMap != null && userMap.size() > 0) {
            UsersChangedEvent userIds = new UsersChangedEvent(userMap.keySet());
            EventBus.getDefault().post(userIds);
            DataLoader.saveAll(AccountManager.getInstance().getCurrentUserId(), null, null, 
                                null, userMap, null);
        }
    }
    
    public void onEventMainThread(LoginEvent holder)
    {
        if (handler != null) {
            // A second LoginEvent while polling is running does not start a second task.
            return;
        }
        
        // The handler is created inside a main-thread event method, so PeriodicSyncTask also runs
        // on the main thread and shares these fields with the event handlers without locks.
        handler = new Handler();
        pollTask = new PeriodicSyncTask(this);
        // A delay of 0 runs the first round right away. Each later round follows pollIntervalMs,
        // which is 30,000 ms, after the previous one.
        handler.postDelayed(pollTask, 0);
    }
    
    public void onEventMainThread(DialogueListResponse response)
    {
        if (response.getTag() != dialogueRequestId) {
            return;
        }
        
        dialogueRequestId = 0;
        inFlightDialogueIds = null;
        if (response.getCode() != ErrorCode.NO_ERROR.getCode()) {
            return;
        }
        
        // Only the dialogues returned by findDialogues are announced and saved for the current
        // user.
        Map<Long, DialogueUpdate> newItems = DialogueManager.getInstance().findDialogues(response.getDialogues());
        if (newItems != null && newItems.size() > 0) {
            DialoguesChangedEvent newItemIds = new DialoguesChangedEvent(newItems.keySet());
            EventBus.getDefault().post(newItemIds);
            DataLoader.saveAll(AccountManager.getInstance().getCurrentUserId(), null, null, newItems, null, null);
        }
    }
}
