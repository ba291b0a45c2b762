package com.minelor.trump.protocol;

/**
 * Holds code, message and scene id. Tag stays at the int default of zero.
 */
public class SwitchDialogueResultEvent extends BaseResponse {

    private long sceneId;

    public SwitchDialogueResultEvent(int code, String msg, long sceneId) {

        super.setCode(code);
        super.setMsg(msg);

        this.sceneId = sceneId;
    }
}
