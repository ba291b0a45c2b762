package com.minelor.trump.protocol;

public class DeleteResponse extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public DeleteResponse(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }
}
