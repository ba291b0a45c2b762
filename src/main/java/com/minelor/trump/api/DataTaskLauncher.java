/*
 * Starts background database work without blocking the caller. Saves go to EntitySaveTask and
 * loads go to SetLoadTask, and each method returns as soon as its task is started.
 */
package com.minelor.trump.api;

import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;

import java.util.Map;
import java.util.Set;

/**
 * Launches AsyncTasks that load or save entities in the local database.
 */
public class DataTaskLauncher {

    public static void saveEntities(long userId, SceneUpdate scene, Map<Long, DialogueUpdate> dialogues, Map<Long, User> users, Map<Long, Tag> tags) {
        new EntitySaveTask(userId, scene, dialogues, users, tags).execute();
    }
    
    /**
     * Results arrive later as a TagDialogueUserResponse posted on the default EventBus. The save
     * method posts nothing.
     */
    public static void loadEntities(long userId, Set<Long> dialogueIds, Set<Long> userIds, Set<Long> tagIds) {
        new SetLoadTask(userId, dialogueIds, userIds, tagIds).execute();
    }

}
