/*
 * Verify-login reply that sets mobile and login type but leaves vcode unset, so toString prints
 * vcode=null.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.manager.VerifyCodeType;

public class VerifyLoginPartialResponse extends VerifyLoginResponse {

    public VerifyLoginPartialResponse(int code, String msg, int tag,
                                      String mobile, VerifyCodeType loginType) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        super.setMobile(mobile);
        super.setLoginType(loginType);
    }
}
