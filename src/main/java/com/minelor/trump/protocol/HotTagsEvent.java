/*
 * Reports a code and message only, both stored through the BaseResponse setters.
 */
package com.minelor.trump.protocol;

public class HotTagsEvent extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public HotTagsEvent(int code, String msg) {

        super.setCode(code);
        super.setMsg(msg);
    }
}
