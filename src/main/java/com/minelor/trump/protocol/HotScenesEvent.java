/*
 * Carries just a code and message through the BaseResponse setters and declares no fields.
 */
package com.minelor.trump.protocol;

public class HotScenesEvent extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public HotScenesEvent(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }

}
