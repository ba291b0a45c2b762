/*
 * Wraps an auto-login result's code and message in the BaseResponse fields and adds no data of its
 * own.
 */
package com.minelor.trump.protocol;

public class AutoLoginResultEvent extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public AutoLoginResultEvent(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }
}
