/*
 * Carries the result of loading a practice: the code and message go to the BaseResponse setters
 * and the id to its own field, which getPracticeId returns.
 */
package com.minelor.trump.protocol;

public class PracticeLoadedEvent extends BaseResponse {

    /**
     * A boxed Long, so the id can be null, unlike the primitive ids in the other responses.
     */
    private Long practiceId;

    public PracticeLoadedEvent(int code, String msg, Long practiceId) {

        super.setCode(code);
        super.setMsg(msg);

        this.practiceId = practiceId;
    }

    public Long getPracticeId() {
        return practiceId;
    }
}
