package com.minelor.trump.protocol;

/**
 * The dialogue id is set once in the constructor. No setter exists.
 */
public class SceneRefreshedEvent {

    private long dialogueId;

    public SceneRefreshedEvent(long dialogueId) {
        this.dialogueId = dialogueId;
    }

    public long getDialogueId() {
        return dialogueId;
    }

}
