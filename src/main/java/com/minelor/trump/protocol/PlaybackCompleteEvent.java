/*
 * Carries a dialogue id and a count in its own fields. Only the count has a getter, and dialogueId
 * is never read in this class.
 */
package com.minelor.trump.protocol;

public class PlaybackCompleteEvent extends BaseResponse {

    private long dialogueId;
    private int count;

    /**
     * Only the id and count are set here. Code and tag stay zero.
     */
    public PlaybackCompleteEvent(long dialogueId, int count) {
        this.dialogueId = dialogueId;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
