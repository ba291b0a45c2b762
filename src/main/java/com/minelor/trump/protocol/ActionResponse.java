package com.minelor.trump.protocol;

public class ActionResponse extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public ActionResponse(int code, String msg) {
        super.setCode(code);
        super.setMsg(msg);
    }
}
