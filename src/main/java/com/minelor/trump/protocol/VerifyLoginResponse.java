/*
 * Holds a login verification type, a mobile number and a vcode for the Full and Partial
 * subclasses, which fill them through the setters. There are no getters, so these values are
 * readable only through toString.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.util.ModelUtils;

public class VerifyLoginResponse extends BaseResponse {

    private VerifyCodeType loginType;
    private String mobile;
    private String vcode;

    public VerifyLoginResponse() {

    }

    public void setLoginType(VerifyCodeType loginType) {
        this.loginType = loginType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    @Override
    public String toString() {
        // Order: base fields, the ModelUtils description of the login type, mobile, then vcode,
        // each after a comma.
        return super.toString()
                + "," + ModelUtils.describeVerifyCodeType(loginType)
                + ",mobile=" + String.valueOf(mobile)
                + ",vcode=" + String.valueOf(vcode);
    }
}
