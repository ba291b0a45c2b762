/*
 * Wraps only a result code and message in the BaseResponse fields and has nothing of its own.
 */
package com.minelor.trump.protocol;

public class HotDialoguesEvent extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public HotDialoguesEvent(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }

}
