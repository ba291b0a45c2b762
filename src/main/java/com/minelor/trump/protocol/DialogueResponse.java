/*
 * Carries a single dialogue id together with code, msg and tag.
 */
package com.minelor.trump.protocol;

public class DialogueResponse extends BaseResponse {

    private long dialogueId;

    public DialogueResponse(int code, String msg, int tag, long dialogueId) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.dialogueId = dialogueId;
    }

    public long getDialogueId() {
        return dialogueId;
    }

    @Override
    public String toString() {
        // For id 42, code 0, tag 1 and msg ok this prints code=0,tag=1,msg=ok,dialogueId=42.
        return super.toString()
                + ",dialogueId=" + dialogueId;
    }

}
