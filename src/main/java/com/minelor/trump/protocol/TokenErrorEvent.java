/*
 * Reports a token error as a code and message stored through the BaseResponse setters.
 */
package com.minelor.trump.protocol;

public class TokenErrorEvent extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public TokenErrorEvent(int code, String msg) {
        super.setCode(code);
        super.setMsg(msg);
    }
}
