/*
 * Loads dialogues, users and tags by id from the local database on a background thread and posts
 * them together as a TagDialogueUserResponse. The three id sets are read in that order inside one
 * transaction. Ids with no stored row are simply left out of the result maps.
 * DataTaskLauncher.loadEntities builds and starts this task.
 */
package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.protocol.TagDialogueUserResponse;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SetLoadTask extends AsyncTask<Void, Integer, Void> {
    private long userId;
    private Set<Long> dialogueIds;
    private Set<Long> userIds;
    private Set<Long> tagIds;
    
    public SetLoadTask(long userId, Set<Long> dialogueIds, Set<Long> userIds, Set<Long> tagIds) {
        this.userId = userId;
        this.dialogueIds = dialogueIds;
        this.userIds = userIds;
        this.tagIds = tagIds;
    }
    
    protected Void doInBackground(Void... v) {
        Map<Long, Tag> tagMap = new HashMap<Long, Tag>();
        Map<Long, DialogueUpdate> dialogueMap = new HashMap<Long, DialogueUpdate>();
        Map<Long, User> userMap = new HashMap<Long, User>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        db.beginTransaction();
        try {
            // Null or empty sets are skipped, so a task built with all three sets null posts three
            // empty maps.
            if (dialogueIds != null && dialogueIds.size() > 0) {
                for (Long d : dialogueIds) {
                    // Each found dialogue also brings in its author, so a request with only
                    // dialogue ids still fills the user map.
                    DialogueUpdate dialogue = DaoOperations.loadDialogue(session, d, userId);
                    if (dialogue != null) {
                        dialogueMap.put(dialogue.getId(), dialogue);
                        // Unlike the resource loader, this step does not check for an author
                        // already loaded. An author of several dialogues is read once per
                        // dialogue, and the map keeps a single entry.
                        User author = DaoOperations.getUser(session, dialogue.getUserId());
                        if (author != null) {
                            userMap.put(author.getId(), author);
                        }
                    }
                }
            }
            
            // A user id that was also loaded as an author is read again and replaces the earlier
            // entry under the same id.
            if (userIds != null && userIds.size() > 0) {
                for (Long u : userIds) {
                    User user = DaoOperations.getUser(session, u);
                    if (user != null) {
                        userMap.put(user.getId(), user);
                    }
                }
            }
            
            if (tagIds != null && tagIds.size() > 0) {
                for (Long t : tagIds) {
                    Tag tag = DaoOperations.getTag(session, t);
                    if (tag != null) {
                        tagMap.put(t, tag);
                    }
                }
            }
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        TagDialogueUserResponse resp = new TagDialogueUserResponse(ErrorCode.NO_ERROR.getCode(), "", tagMap, dialogueMap, userMap);
        EventBus.getDefault().post(resp);
        return null;
    }
}
