package com.minelor.trump.protocol;

public class ErrorResponse extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public ErrorResponse(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }
}
