/*
 * Carries one OAuth2 value with code, msg and tag. The value is stored and returned by reference.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.OAuth2;
import com.minelor.trump.util.ModelUtils;

public class OAuthResponse extends BaseResponse {

    private OAuth2 oauth;

    public OAuthResponse(int code, String msg, int tag, OAuth2 oauth) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.oauth = oauth;
    }

    public OAuth2 getOauth() {
        return oauth;
    }

    @Override
    public String toString() {
        // Appends ModelUtils' OAuth2 description after the base fields, separated by a comma.
        return super.toString()
                + "," + ModelUtils.describeOAuth2(oauth);
    }
}
