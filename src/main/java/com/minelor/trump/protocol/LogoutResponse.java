package com.minelor.trump.protocol;

public class LogoutResponse extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public LogoutResponse(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }

}
