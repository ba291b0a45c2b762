/*
 * Writes one scene plus maps of dialogues, users and tags to the local database inside a single
 * SQLite transaction on a background thread. DataTaskLauncher.saveEntities builds the task from
 * data the caller already holds. Nothing is reported back when it finishes.
 */
package com.minelor.trump.api;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;

import java.util.Map;

class EntitySaveTask extends AsyncTask<Void, Integer, Void> {
    private long userId;
    private SceneUpdate scene;
    private Map<Long, DialogueUpdate> dialogueMap;
    private Map<Long, User> userMap;
    private Map<Long, Tag> tagMap;
    
    public EntitySaveTask(long userId, SceneUpdate scene, Map<Long, DialogueUpdate> dialogueMap, Map<Long, User> userMap, Map<Long, Tag> tagMap) {
        this.userId = userId;
        this.scene = scene;
        this.dialogueMap = dialogueMap;
        this.userMap = userMap;
        this.tagMap = tagMap;
    }
    
    protected Void doInBackground(Void... v) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        // All writes share this transaction, so a failure in any save leaves none of them stored.
        db.beginTransaction();
        try {
            // Saves run in the order scene, dialogues, users, tags, and a null argument skips its
            // group. Only map values are saved and the keys are ignored. userId goes only to the
            // scene and dialogue saves.
            if (scene != null) {
                DaoOperations.saveScene(session, scene, userId);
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
