/*
 * Result of switching dialogue: the code and message go to the BaseResponse setters and the
 * dialogue id to its own field.
 */
package com.minelor.trump.protocol;

/**
 * Holds code, message and dialogue id. Tag stays at the int default of zero.
 */
public class SwitchDialogueResultEvent extends BaseResponse {

    private long dialogueId;

    public SwitchDialogueResultEvent(int code, String msg, long dialogueId) {

        super.setCode(code);
        super.setMsg(msg);

        this.dialogueId = dialogueId;
    }
}
