/*
 * Verify-login reply that fills every field, including vcode, so toString prints mobile, login
 * type and vcode together.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.manager.VerifyCodeType;

public class VerifyLoginFullResponse extends VerifyLoginResponse {

    public VerifyLoginFullResponse(int code, String msg, int tag,
                                   String mobile, VerifyCodeType loginType, String vcode) {

        super.setCode(code);
        super.setMsg(msg);
        super.setMobile(mobile);
        super.setLoginType(loginType);
        super.setVcode(vcode);
        super.setTag(tag);
    }
}
