/*
 * Reports a recommended-scenes result as just a code and message, passed to the BaseResponse
 * setters.
 */
package com.minelor.trump.protocol;

/**
 * Holds a code and message only. Tag stays at the int default of zero.
 */
public class RecommendedScenesEvent extends BaseResponse {

    public RecommendedScenesEvent(int code, String msg) {
        super.setCode(code);
        super.setMsg(msg);
    }

}
