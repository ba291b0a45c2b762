package com.minelor.trump.protocol;

public class SaveResponse extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public SaveResponse(int code, String msg) {
        super.setCode(code);
        super.setMsg(msg);
    }
}
