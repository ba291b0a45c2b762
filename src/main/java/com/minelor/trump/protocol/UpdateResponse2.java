package com.minelor.trump.protocol;

public class UpdateResponse2 extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public UpdateResponse2(int code, String msg) {
        super.setCode(code);
        super.setMsg(msg);
    }
}
