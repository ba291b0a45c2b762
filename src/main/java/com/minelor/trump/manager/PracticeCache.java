/*
 * In-memory store of practices keyed by id, plus a map from each id being fetched to the
 * PracticeLoader fetching it. startSync starts one loader for the ids not already pending.
 * finishSync or finishSyncSuccess later clears those entries, posts one PracticeLoadedEvent per id
 * and stops a loader. When an entry already exists, cachePractice passes both objects to
 * ModelUtils.updatePractice and keeps the stored object in the map. A LogoutEvent empties the
 * practice map but leaves the pending entries.
 */
package com.minelor.trump.manager;

import android.content.Context;

import de.greenrobot.event.EventBus;
import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.protocol.PracticeLoadedEvent;
import com.minelor.trump.loading.PracticeLoader;
import com.minelor.trump.model.Practice;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PracticeCache
{
    private static PracticeCache instance = new PracticeCache();
    private Map<Long, Practice> practices;
    private Map<Long, PracticeLoader> pendingTasks;
    
    public PracticeCache()
    {
        practices = new HashMap<Long, Practice>();
        pendingTasks = new HashMap<Long, PracticeLoader>();
    }
    
    public static PracticeCache getInstance()
    {
        return instance;
    }
    
    /**
     * Returns 1 without starting anything when every id is already pending; otherwise it returns
     * the loader's request id. Example: with id 2 pending, the ids {1, 2, 3} start one loader for
     * {1, 3}. Pending entries are recorded only for a positive request id. A zero id stops the
     * loader at once, and a negative id is returned with no other step taken.
     */
    public int startSync(Set<Long> practiceIds)
    {
        Set<Long> unpendingPracticeIds = new HashSet<Long>();
        for (Long practiceId : practiceIds) {
            if (!pendingTasks.containsKey(practiceId)) {
                unpendingPracticeIds.add(practiceId);
            }
        }
        if (unpendingPracticeIds.size() == 0) {
            return 1;
        }
        
        PracticeLoader loader = new PracticeLoader(unpendingPracticeIds);
        int requestId = loader.start();

        if (requestId > 0) {
            for (Long practiceId : unpendingPracticeIds) {
                pendingTasks.put(practiceId, loader);
            }
        } else if (requestId == 0) {
            loader.stop();
        }

        return requestId;
    }
    
    public void register(Context context)
    {
        // With the greenrobot EventBus, subscribers registered at a higher priority receive events
        // on the same thread mode before lower ones. This one uses priority 50.
        EventBus.getDefault().register(this, 50);
    }
    
    public Practice getPractice(long practiceId)
    {
        return practices.get(practiceId);
    }
    
    /**
     * Clears the pending entry of each id and posts a PracticeLoadedEvent for it. The loader stopped is
     * the one found for the last id visited.
     */
    public void finishSync(int code, String message, Set<Long> practiceIds)
    {
        PracticeLoader loader = null;
        for (Long practiceId : practiceIds) {
            loader = pendingTasks.remove(practiceId);
            EventBus.getDefault().post(new PracticeLoadedEvent(code, message, practiceId));
        }
        loader.stop();
    }
    
    public void cachePractice(Practice practice)
    {
        if (practices.containsKey(practice.getId())) {
            Practice oldPractice = practices.get(practice.getId());
            // The existing object stays in the map, and ModelUtils.updatePractice reconciles the
            // two objects.
            ModelUtils.updatePractice(practice, oldPractice);
        } else {
            practices.put(practice.getId(), practice);
        }
    }
    
    public void cachePractices(Map<Long, Practice> practiceMap)
    {
        assert practiceMap != null;
        for (Entry<Long, Practice> entry : practiceMap.entrySet()) {
            cachePractice(entry.getValue());
        }
    }
    
    public boolean hasAllPractices(Set<Long> practiceIds)
    {
        assert practiceIds != null;
        for (Long practiceId : practiceIds) {
            Practice practice = practices.get(practiceId);
            // A practice whose translation is null or empty counts as missing. An empty id set
            // returns true.
            if (practice == null || 
                    practice.getTranslation() == null ||
                    "".equals(practice.getTranslation())) {
                return false;
            }
        }
        return true;
    }
    
    public void finishSyncSuccess(Set<Long> practiceIds)
    {
        PracticeLoader loader = null;
        for (Long practiceId : practiceIds) {
            loader = pendingTasks.remove(practiceId);
            EventBus.getDefault().post(new PracticeLoadedEvent(ErrorCode.NO_ERROR.getCode(), "", practiceId));
        }
        loader.stop();
    }
    
    public void onEventMainThread(LogoutEvent notice)
    {
        // Pending loaders are not touched here, so a later finishSync call still finds its
        // entries.
        practices.clear();
    }
} // PracticeCache
