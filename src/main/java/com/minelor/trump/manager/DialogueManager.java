/*
 * Keeps every known dialogue in one map keyed by id and derives two ordered id lists from it,
 * recommended and hot. Each list is built from the ids that ResourceCache holds for that kind and
 * sorted by DialogueComparator. Incoming updates are merged into the map before the lists are
 * rebuilt, and a rebuilt list that is not empty is announced on the default EventBus. Likes and
 * revoked likes are sent through helper calls, and their results come back as events that set the
 * dialogue's flag and like count and post a change event. A logout event clears all of this state.
 */
package com.minelor.trump.manager;

import android.content.Context;

import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.protocol.DialoguesChangedEvent;
import com.minelor.trump.protocol.HotDialoguesEvent;
import com.minelor.trump.protocol.RecommendedDialoguesEvent;
import com.minelor.trump.protocol.LikeResultEvent;
import com.minelor.trump.protocol.RevokeLikeResultEvent;
import com.minelor.trump.api.LikeHelper;
import com.minelor.trump.api.RevokeLikeHelper;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DialogueManager {

    private static DialogueManager instance;

    /**
     * Both id lists hold only ids whose dialogue was in the map when they were built; the getters
     * look the id up again and return null if it has gone.
     */
    private List<Long> recommendedIds;
    private List<Long> hotIds;
    private Map<Long, DialogueUpdate> dialogues;

    /**
     * Last filter applied to the hot list, reused whenever the hot list is rebuilt after an
     * update; 0 for type or tag means no filter on it.
     */
    private int filterType = 0;
    private long filterTag = 0;
    private boolean byTime = true;

    static {
        instance = new DialogueManager();
    }

    public static DialogueManager getInstance() {
        return instance;
    }

    public DialogueManager() {
        recommendedIds = new ArrayList<Long>();
        hotIds = new ArrayList<Long>();
        dialogues = new HashMap<Long, DialogueUpdate>();
    }

    /**
     * Ids are put in a set, so a repeated id is reported once.
     */
    private void postChanged(long... id) {
        Set<Long> idSet = new HashSet<Long>();
        for (long i : id) {
            idSet.add(i);
        }
        DialoguesChangedEvent data = new DialoguesChangedEvent(idSet);
        de.greenrobot.event.EventBus.getDefault().post(data);
    }


    /**
     * When the cache has no recommended items, this returns before clearing, so the previous list
     * stays. Dialogues not yet in the map are skipped, and the TreeSet drops any two dialogues the
     * comparator ranks as equal, so the list can be shorter than the cached item count.
     */
    private void refreshRecommended() {
        Map<Long, ItemUpdate> itemUpdateMap = ResourceCache.getInstance().getItems(ResourceType.RECOMMENDED_HOT_DIALOGUE);
        if (itemUpdateMap == null || itemUpdateMap.size()<=0)return;
        SortedSet<DialogueUpdate> dList = new TreeSet<DialogueUpdate>(new DialogueComparator(this, true));
        for(Map.Entry<Long,ItemUpdate> entry:itemUpdateMap.entrySet()){
            Long id = entry.getValue().getDataId();
            DialogueUpdate dialogueUpdate = dialogues.get(id);
           if(dialogueUpdate!=null){
               dList.add(dialogueUpdate);
           }
        }
        recommendedIds.clear();
        if (dList.size() > 0) {
            Iterator<DialogueUpdate> sceneSet = dList.iterator();
            while(sceneSet.hasNext()) {
                recommendedIds.add(sceneSet.next().getId());
            }
            de.greenrobot.event.EventBus.getDefault().post(new RecommendedDialoguesEvent(ErrorCode.NO_ERROR.getCode(), ""));
        }

    }

    /**
     * Rebuilds the hot list with the last filter and posts an event only when the result is not
     * empty.
     */
    private void postHotList() {
        this.filterHot(filterType, filterTag, byTime);
        if (hotIds.size() > 0) {
            HotDialoguesEvent data = new HotDialoguesEvent(ErrorCode.NO_ERROR.getCode(), "");
            de.greenrobot.event.EventBus.getDefault().post(data);
        }
    }

    /**
     * Null when index is past the end of the list or the dialogue is no longer in the map.
     */
    public DialogueUpdate getRecommendedAt(int index) {
        DialogueUpdate result = null;
        long id;
        if (recommendedIds.size() > index) {
            id = recommendedIds.get(index);
            result = dialogues.get(id);
        }
        return result;
    }

    /**
     * Every successful lookup also queues the dialogue with SyncScheduler.
     */
    public DialogueUpdate getDialogue(long id) {
        DialogueUpdate result = dialogues.get(id);
        if (result != null){
            SyncScheduler.getInstance().queueDialogue(result);
        }
        return result;
    }



    /**
     * Merges each incoming dialogue into the one already held with the same id and returns only
     * those whose mergeFrom reported true; unknown ids are not added. Returns null for null or
     * empty input, and an empty map when nothing changed.
     */
    public Map<Long, DialogueUpdate> findDialogues(List<DialogueUpdate> newDialogueList) {
        if (newDialogueList != null && newDialogueList.size() > 0) {
            Map<Long, DialogueUpdate> result = new HashMap<Long, DialogueUpdate>();
            for (DialogueUpdate newDialogue : newDialogueList) {
                DialogueUpdate existingDialogue = dialogues.get(newDialogue.getId());
                if (existingDialogue != null) {
                    if(existingDialogue.mergeFrom(newDialogue)){
                        result.put(existingDialogue.getId(),existingDialogue);
                    }
                }
            }
            return result;
        }
        return null;
    }


    /**
     * A hot dialogue is kept only when its scene is in SceneCache, its scene level equals type
     * unless type is 0, and the scene's group ids contain tag unless tag is 0. For type 2 and tag
     * 0, only dialogues in level 2 scenes are kept. An empty cache returns early, leaving the list
     * and the stored filter unchanged.
     */
    public void filterHot(int type, long tag, boolean byTime) {
        SortedSet<DialogueUpdate> dList = new TreeSet<DialogueUpdate>(new DialogueComparator(this, byTime));
        Map<Long, ItemUpdate> itemUpdateMap = ResourceCache.getInstance().getItems(ResourceType.HOT_DIALOGUE);
        if (null == itemUpdateMap || itemUpdateMap.size()<=0)return;
        for (Map.Entry<Long, ItemUpdate> entry : itemUpdateMap.entrySet()) {
            Long id = entry.getValue().getDataId();
            DialogueUpdate dialogueUpdate = dialogues.get(id);
            if (dialogueUpdate != null) {
                SceneUpdate sceneUpdate = SceneCache.getInstance().getScene(dialogueUpdate.getSceneId());
                if (sceneUpdate != null &&
                        (type == 0 || sceneUpdate.getLevel().longValue() == type) &&
                        (tag == 0 || (sceneUpdate.getGroupIds() != null && sceneUpdate.getGroupIds().contains(tag)) )
                        ) {
                    dList.add(dialogueUpdate);
                }
            }

        }

        hotIds.clear();
        if (dList.size() > 0) {
            Iterator<DialogueUpdate> sceneSet = dList.iterator();
            while(sceneSet.hasNext()) {
                hotIds.add(sceneSet.next().getId());
            }
        }
        // Stored after the list is rebuilt so postHotList reapplies the same filter.
        filterType = type;
        this.filterTag = tag;
        this.byTime = byTime;
    }

    /**
     * Subscribes with priority 50 on the default bus, where the onEventMainThread methods receive
     * events on the main thread.
     */
    public void register(Context context) {
        de.greenrobot.event.EventBus.getDefault().register(this, 50);
    }

    /**
     * An existing dialogue object is kept and merged into, so references already handed out see
     * the new data.
     */
    public void addDialogue(DialogueUpdate dialogueUpdate) {
        if (dialogues.containsKey(dialogueUpdate.getId())) {
            dialogues.get(dialogueUpdate.getId()).mergeFrom(dialogueUpdate);
        } else {
            dialogues.put(dialogueUpdate.getId(), dialogueUpdate);
        }
    }

    /**
     * Merging comes first so both list rebuilds can find the new dialogues.
     */
    public void updateAll(Map<Long, DialogueUpdate> map){
        mergeDialogues(map);
        refreshRecommended();
        postHotList();
    }

    /**
     * Returns -1 when logged out, 0 when the list already has entries, and 1 after starting a sync
     * of recommended items.
     */
    public int getRecommendedStatus() {
        int result = 0;
        if (!AccountManager.getInstance().isLoggedIn()) {
            result = -1;
        } else if (recommendedIds.size() > 0) {
            return result;
        } else {
            result = 1;
            ResourceCache.getInstance().beginRecommendedSync(ResourceType.RECOMMENDED_HOT_DIALOGUE);
        }
        return result;
    }

    public DialogueUpdate getHotAt(int index) {
        DialogueUpdate result = null;
        long id;
        if (hotIds.size() > index) {
            id = hotIds.get(index);
            result = dialogues.get(id);
        }
        return result;
    }

    public void updateRecommended(Map<Long, DialogueUpdate> dialogueUpdateMap) {
        mergeDialogues(dialogueUpdateMap);
        refreshRecommended();
    }

    public boolean containsDialogue(long id) {
        return dialogues.containsKey(id);
    }

    public int getRecommendedCount() {
        return recommendedIds.size();
    }

    /**
     * Returns -1 when logged out or the id is unknown, 0 when the dialogue is already flagged as
     * liked, and otherwise the helper's result. The flag and count change only when a successful
     * LikeResultEvent arrives.
     */
    public int likeDialogue(long id) {
        int result = 0;
        if (!AccountManager.getInstance().isLoggedIn()) {
            result = -1;
        } else {
            DialogueUpdate dialogueItem = dialogues.get(id);
            if (dialogueItem == null) {
                result = -1;
            } else if (dialogueItem.getFlag() != null && dialogueItem.getFlag().booleanValue()) {
                return result;
            } else {
                result = LikeHelper.likeDialogue(AccountManager.getInstance().getCurrentUserId(), id);
            }
        }
        return result;
    }

    public void updateHot(Map<Long,DialogueUpdate> map){
        mergeDialogues(map);
        postHotList();
    }

    /**
     * Same codes as getRecommendedStatus, syncing hot items instead.
     */
    public int getHotStatus() {
        int result = 0;
        if (!AccountManager.getInstance().isLoggedIn()) {
            result = -1;
        } else if (hotIds.size() > 0) {
            return result;
        } else {
            result = 1;
            ResourceCache.getInstance().beginRecommendedSync(ResourceType.HOT_DIALOGUE);
        }
        return result;
    }

    /**
     * Only calls the helper when the dialogue is flagged as liked; an unflagged dialogue returns 0
     * and nothing is sent.
     */
    public int revokeLike(long id) {
        int result = 0;
        if (!AccountManager.getInstance().isLoggedIn()) {
            result = -1;
        } else {
            DialogueUpdate dialogueItem = dialogues.get(id);
            if (dialogueItem == null) {
                result = -1;
            } else if (dialogueItem.getFlag() != null && dialogueItem.getFlag().booleanValue()) {
                result = RevokeLikeHelper.revokeLike(AccountManager.getInstance().getCurrentUserId(), id);
            }
        }
        return result;
    }

    /**
     * Map keys are not read; each value's own id decides where it goes.
     */
    public void mergeDialogues(Map<Long, DialogueUpdate> dialogueUpdateMap) {
        assert (dialogueUpdateMap != null);
        for (Map.Entry<Long, DialogueUpdate> e : dialogueUpdateMap.entrySet()) {
            DialogueUpdate update = e.getValue();
            if (!dialogues.containsKey(update.getId())) {
                dialogues.put(update.getId(), update);
            } else {
                DialogueUpdate dialogueItem = dialogues.get(update.getId());
                dialogueItem.mergeFrom(update);
            }
        }
    }


    public int getHotCount() {
        return hotIds.size();
    }


    /**
     * On success, clears the flag and lowers the like count by one, never below 0, with null read
     * as 0: a count of 3 becomes 2, while 0 or null becomes 0.
     */
    public void onEventMainThread(RevokeLikeResultEvent response) {
        if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
            DialogueUpdate dialogue = dialogues.get(response.getDialogueId());
            if (dialogue != null) {
                dialogue.setFlag(false);
                int lcnt = dialogue.getLcnt() == null ? 0 : dialogue.getLcnt();
                if (lcnt > 0) {
                    --lcnt;
                    dialogue.setLcnt(lcnt);
                } else {
                    dialogue.setLcnt(Integer.valueOf(0));
                }
                postChanged(new long[]{response.getDialogueId()});
            }

        }
    }

    /**
     * Also restores the default hot filter: type 0, tag 0 and byTime true.
     */
    public void onEventMainThread(LogoutEvent response) {
        filterType = 0;
        filterTag = 0;
        byTime = true;
        recommendedIds.clear();
        hotIds.clear();
        dialogues.clear();

    }

    /**
     * On success, sets the flag and raises the like count by one, with a null count becoming 1.
     */
    public void onEventMainThread(LikeResultEvent response) {
        if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
            DialogueUpdate dialogue = dialogues.get(response.getDialogueId());
            if (dialogue != null) {
                dialogue.setFlag(true);
                int lcnt = dialogue.getLcnt() == null ? 0 : dialogue.getLcnt();
                dialogue.setLcnt(++lcnt);
                postChanged(new long[]{response.getDialogueId()});
            }

        }
    }

}
