/*
 * Stores the results of a resource sync (keyed maps of resources, scenes, dialogues, users and
 * tags) in one SQLite transaction on a background thread. Each map's values are passed to the
 * matching DaoOperations save in a fixed order, and a failure anywhere rolls back every write.
 * Nothing is posted when it completes.
 */
package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;

import java.util.Map;

class MapSaveTask extends AsyncTask<Void, Integer, Void> {
    private long userId;
    private Map<Long, ResourceMerger> resourceMap;
    private Map<Long, SceneUpdate> sceneMap;
    private Map<Long, DialogueUpdate> dialogueMap;
    private Map<Long, User> userMap;
    private Map<Long, Tag> tagMap;
    
    public MapSaveTask(long userId, Map<Long, ResourceMerger> resources, Map<Long, SceneUpdate> sceneMap, Map<Long, DialogueUpdate> dialogueMap, Map<Long, User> userMap, Map<Long, Tag> tagMap) {
        this.userId = userId;
        this.resourceMap = resources;
        this.sceneMap = sceneMap;
        this.dialogueMap = dialogueMap;
        this.userMap = userMap;
        this.tagMap = tagMap;
    }
    
    protected Void doInBackground(Void... v) {
        // The assert runs only when assertions are enabled. Otherwise a null resource map still
        // reaches the loop below, where it is skipped, and an empty map writes nothing.
        assert resourceMap != null && resourceMap.size() > 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        db.beginTransaction();
        try {
            // Resources are saved first, then scenes, dialogues, users and tags. userId is passed
            // to the resource, scene and dialogue saves but not to the user or tag saves.
            if (resourceMap != null) {
                for (Map.Entry<Long, ResourceMerger> e : resourceMap.entrySet()) {
                    DaoOperations.saveResource(session, e.getValue(), userId);
                }
            }
            if (sceneMap != null) {
                for (Map.Entry<Long, SceneUpdate> e : sceneMap.entrySet()) {
                    DaoOperations.saveScene(session, e.getValue(), userId);
                }
            }
            if (dialogueMap != null) {
                for (Map.Entry<Long, DialogueUpdate> e : dialogueMap.entrySet()) {
                    DaoOperations.saveDialogue(session, e.getValue(), userId);
                }
            }
            if (userMap != null) {
                for (Map.Entry<Long, User> e : userMap.entrySet()) {
                    DaoOperations.saveUser(session, e.getValue());
                }
            }
            if (tagMap != null) {
                for (Map.Entry<Long, Tag> e : tagMap.entrySet()) {
                    DaoOperations.saveTag(session, e.getValue());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.endTransaction();
        }
        return null;
    }
}
