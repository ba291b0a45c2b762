package com.minelor.trump.protocol;

/**
 * The dialogue id is set once in the constructor. No setter exists.
 */
public class DialogueIdHolder {

    private long dialogueId;

    public DialogueIdHolder(long dialogueId) {
        this.dialogueId = dialogueId;
    }

    public long getDialogueId() {
        return dialogueId;
    }

}
