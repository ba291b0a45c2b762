/*
 * Result of revoking a like: unlike the other results here it also takes a tag, set through
 * BaseResponse with the code and message, then stores the user and dialogue ids that getDialogueId
 * and toString read.
 */
package com.minelor.trump.protocol;

public class RevokeLikeResultEvent extends BaseResponse {

    private long userId;
    private long dialogueId;

    public RevokeLikeResultEvent(int code, String msg, int tag, long userId, long dialogueId) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.userId = userId;
        this.dialogueId = dialogueId;
    }

    public long getDialogueId() {
        return dialogueId;
    }

    @Override
    public String toString() {

        // Both ids are appended after the base fields, e.g. ",userId=7,dialogueId=42". The user id
        // has no getter.
        return super.toString()
                + ",userId=" + String.valueOf(userId)
                + ",dialogueId=" + String.valueOf(dialogueId);
    }
}
