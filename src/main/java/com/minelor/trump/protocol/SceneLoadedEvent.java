package com.minelor.trump.protocol;

/**
 * Holds code, message and practice id. Tag stays at zero.
 */
public class SceneLoadedEvent extends BaseResponse {

    private long practiceId;

    public SceneLoadedEvent(int code, String msg, long practiceId) {

        super.setCode(code);
        super.setMsg(msg);

        this.practiceId = practiceId;
    }

    public long getPracticeId() {
        return practiceId;
    }
}
