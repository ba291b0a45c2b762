/*
 * Reports a recommended-dialogues result as a code and message stored through the BaseResponse
 * setters.
 */
package com.minelor.trump.protocol;

public class RecommendedDialoguesEvent extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public RecommendedDialoguesEvent(int code, String msg) {
        super.setCode(code);
        super.setMsg(msg);
    }
}
