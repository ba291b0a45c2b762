package com.minelor.trump.protocol;

public class PlaybackCompleteEvent extends BaseResponse {

    private long userId;
    private int count;

    /**
     * Only the id and count are set here. Code and tag stay zero.
     */
    public PlaybackCompleteEvent(long userId, int count) {
        this.userId = userId;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
