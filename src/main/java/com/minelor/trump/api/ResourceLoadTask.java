/*
 * Reads a set of synced resources, and everything their items point to, from the local database,
 * then posts it all as a single CourseBundleResponse. Each resource id passed to execute is loaded
 * with its items. The resource's id decides whether the items name dialogues, scenes or tags, and
 * those are loaded in turn, with each dialogue also pulling in its author and scene. The user's
 * local courses are then merged in, adding any scene or dialogue they reference. All reads run
 * inside one transaction, and each lookup first checks its map to skip ids already loaded.
 */
package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.ResourceType;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.ResourceUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.protocol.CourseBundleResponse;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResourceLoadTask extends AsyncTask<Long, Integer, Void> {
    private long userId;

    public ResourceLoadTask(long userId) {
        this.userId = userId;
    }

    /**
     * The varargs are resource ids, and a resource that is not stored is skipped. Example:
     * execute(3L, 9L) where only 3 exists yields a resourceMap holding key 3 alone.
     */
    protected Void doInBackground(Long... rids) {
        Map<Long, ResourceMerger> resourceMap = new HashMap<Long, ResourceMerger>();
        Map<Long, Tag> tagMap = new HashMap<Long, Tag>();
        Map<Long, SceneUpdate> sceneMap = new HashMap<Long, SceneUpdate>();
        Map<Long, DialogueUpdate> dialogueMap = new HashMap<Long, DialogueUpdate>();
        Map<Long, User> userMap = new HashMap<Long, User>();
        Map<Long, LocalCourse> localCourseMap = new HashMap<Long, LocalCourse>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        db.beginTransaction();
        try {
            for (Long r : rids) {
                ResourceMerger resourceEntry = DaoOperations.loadResource(session, r, userId);
                if (resourceEntry != null) {
                    resourceMap.put(r, resourceEntry);
                    ResourceUpdate resource = resourceEntry.getResource();
                    Map<Long, ItemUpdate> items = resourceEntry.getItems();
                    assert resource != null && items != null;
                    // The resource's own id selects how item data ids are read. Hot dialogue lists
                    // give dialogue ids, hot scene lists give scene ids, and the hot tag list
                    // gives tag ids. Any other resource id loads only the resource and its items.
                    if (resource.getId() == ResourceType.HOT_DIALOGUE.getCode() || resource.getId() == ResourceType.RECOMMENDED_HOT_DIALOGUE.getCode()) {
                        for (Map.Entry<Long, ItemUpdate> itemEntry : items.entrySet()) {
                            ItemUpdate item = itemEntry.getValue();
                            // Each newly found dialogue also brings in its author and its scene.
                            // Each of these is skipped when it is already present, and left out
                            // when it is not stored.
                            if (!dialogueMap.containsKey(item.getDataId())) {
                                DialogueUpdate dialogue = DaoOperations.loadDialogue(session, item.getDataId(), userId);
                                if (dialogue != null) {
                                    dialogueMap.put(dialogue.getId(), dialogue);
                                    if (!userMap.containsKey(dialogue.getUserId())) {
                                        User author = DaoOperations.getUser(session, dialogue.getUserId());
                                        if (author != null) {
                                            userMap.put(author.getId(), author);
                                        }
                                    }
                                    if (!sceneMap.containsKey(dialogue.getSceneId())) {
                                        SceneUpdate s = DaoOperations.loadScene(session, dialogue.getSceneId(), userId);
                                        if (s != null) {
                                            sceneMap.put(s.getId(), s);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (resource.getId() == ResourceType.HOT_SCENE.getCode() || resource.getId() == ResourceType.RECOMMENDED_HOT_SCENE.getCode()) {
                        for (Map.Entry<Long, ItemUpdate> itemEntry : items.entrySet()) {
                            ItemUpdate item = itemEntry.getValue();
                            if (!sceneMap.containsKey(item.getDataId())) {
                                SceneUpdate s = DaoOperations.loadScene(session, item.getDataId(), userId);
                                if (s != null) {
                                    // Scenes in this branch are keyed by the item's data id, while
                                    // the other branches key them by the loaded scene's own id.
                                    sceneMap.put(item.getDataId(), s);
                                }
                            }
                        }
                    } else if (resource.getId() == ResourceType.HOT_TAG.getCode()) {
                        for (Map.Entry<Long, ItemUpdate> itemEntry : items.entrySet()) {
                            ItemUpdate item = itemEntry.getValue();
                            if (!tagMap.containsKey(item.getDataId())) {
                                Tag t = DaoOperations.getTag(session, item.getDataId());
                                if (t != null) {
                                    tagMap.put(item.getDataId(), t);
                                }
                            }
                        }
                    }
                }
            }
            // Local courses are read on every run, even with no resource ids, so the response
            // always includes this user's courses.
            List<LocalCourse> localCourses = DaoOperations.listLocalCourses(session, userId);
            for (LocalCourse course : localCourses) {
                // Courses are keyed by scene id, which may be null. A later course with the same
                // scene id replaces the earlier one in this map.
                localCourseMap.put(course.getSceneId(), course);
                // A course's scene and dialogue are added to the bundle only when the resource
                // pass above has not already loaded them.
                if (course.getSceneId() != null && !sceneMap.containsKey(course.getSceneId())) {
                    SceneUpdate s = DaoOperations.loadScene(session, course.getSceneId(), userId);
                    if (s != null) {
                        sceneMap.put(s.getId(), s);
                    }
                }
                if (course.getDialogueId() != null && !dialogueMap.containsKey(course.getDialogueId())) {
                    DialogueUpdate dialogue = DaoOperations.loadDialogue(session, course.getDialogueId(), userId);
                    if (dialogue != null) {
                        dialogueMap.put(dialogue.getId(), dialogue);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The code is always NO_ERROR with an empty message. The maps may be empty but are never
        // null.
        CourseBundleResponse resp = new CourseBundleResponse(ErrorCode.NO_ERROR.getCode(), "", resourceMap, tagMap, sceneMap, dialogueMap, userMap, localCourseMap);
        EventBus.getDefault().post(resp);
        return null;
    }
    
}
