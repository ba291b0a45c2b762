package com.minelor.trump.protocol;

public class PracticeLoadedEvent extends BaseResponse {

    /**
     * A boxed Long, so the id can be null, unlike the primitive ids in the other responses.
     */
    private Long userId;

    public PracticeLoadedEvent(int code, String msg, Long userId) {

        super.setCode(code);
        super.setMsg(msg);

        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}
