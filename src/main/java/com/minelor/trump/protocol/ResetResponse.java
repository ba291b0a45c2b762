package com.minelor.trump.protocol;

public class ResetResponse extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public ResetResponse(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }

}
