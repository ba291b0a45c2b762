package com.minelor.trump.protocol;

public class CountedUserResponse extends BaseResponse {

    private long userId;
    private int count;

    /**
     * Only the id and count are set here. Code and tag stay zero.
     */
    public CountedUserResponse(long userId, int count) {
        this.userId = userId;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
