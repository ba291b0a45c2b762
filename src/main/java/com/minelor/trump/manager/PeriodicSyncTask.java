/*
 * Moves each pending id set into flight. When no request of that kind is outstanding and the set
 * is non-empty, it sends the whole set and records the returned request id. It keeps that set as
 * the in-flight set and gives the scheduler a fresh pending set. A request id of zero or less
 * leaves the set pending for the next round. The SyncScheduler response handlers later reset the
 * request id and in-flight set, which frees the slot again. Each round reposts the task while the
 * scheduler still holds a handler.
 */
package com.minelor.trump.manager;

import com.minelor.trump.api.ReadDialogueRequester;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.api.ReadUserHelper;

import java.util.HashSet;

/**
 * One polling round: sends each pending batch whose slot is free, refreshes the tracked scene,
 * then reschedules itself.
 */
class PeriodicSyncTask implements Runnable
{
    final SyncScheduler scheduler;
    
    PeriodicSyncTask(SyncScheduler scheduler)
    {
        this.scheduler = scheduler;
    }
    
    @Override
    public void run()
    {
        int requestId;
        
        if (scheduler.userRequestId == 0 && scheduler.pendingUserIds.size() > 0) {
            requestId = ReadUserHelper.readUsers(scheduler.pendingUserIds, 3);
            if (requestId > 0) {
                scheduler.userRequestId = requestId;
                // The set object itself, not a copy, becomes the in-flight set, so the queue
                // methods skip ids already sent. Ids queued later go into the new pending set.
                scheduler.inFlightUserIds = scheduler.pendingUserIds;
                scheduler.pendingUserIds = new HashSet<Long>();
            }
        }
        
        if (scheduler.dialogueRequestId == 0 && scheduler.pendingDialogueIds.size() > 0) {
            requestId = ReadDialogueRequester.requestReadDialogue(scheduler.pendingDialogueIds, 4);
            if (requestId > 0) {
                scheduler.dialogueRequestId = requestId;
                scheduler.inFlightDialogueIds = scheduler.pendingDialogueIds;
                scheduler.pendingDialogueIds = new HashSet<Long>();
            }
        }
        
        if (scheduler.sceneRequestId == 0 && scheduler.pendingSceneIds.size() > 0) {
            requestId = ReadSceneHelper.readScenes(scheduler.pendingSceneIds, 4);
            if (requestId > 0) {
                scheduler.sceneRequestId = requestId;
                scheduler.inFlightSceneIds = scheduler.pendingSceneIds;
                scheduler.pendingSceneIds = new HashSet<Long>();
            }
        }

        if (scheduler.trackedRequestId == 0 && scheduler.trackedId > 0) {
            // A trackedTime of 0 counts as long past: with an hour of 3,600,000 ms, any current
            // time above 3,600,000 expires it. A scene tracked without a rank refresh time is
            // therefore fetched in the first round.
            if (scheduler.isExpired(scheduler.trackedTime, scheduler.hourMs)) {
                requestId = SceneCache.getInstance().requestScene(scheduler.trackedId, true, false);
                if (requestId > 0) {
                    scheduler.trackedRequestId = requestId;
                }
            }
        }
        
        // The handler is null after a LogoutEvent, and then no further round is scheduled.
        if (scheduler.handler != null) {
            scheduler.handler.postDelayed(this, scheduler.pollIntervalMs);
        }
    } // run()
} // PeriodicSyncTask
