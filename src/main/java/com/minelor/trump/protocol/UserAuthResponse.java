/*
 * Base for responses that return a user with an OAuth2 value: Bind, Login, Profile, Register and
 * Session call the four-argument constructor and then set the tag, while DefaultAuthResponse uses
 * the empty constructor and the setters.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ModelUtils;

public class UserAuthResponse extends BaseResponse {

    private User user;
    private OAuth2 oauth;

    /**
     * Leaves code, tag, user and oauth at their defaults (zero and null) until the setters run.
     */
    public UserAuthResponse() {

    }

    public UserAuthResponse(int code, String msg, User user, OAuth2 oauth) {

        super.setCode(code);
        super.setMsg(msg);

        this.user = user;
        this.oauth = oauth;
    }

    public OAuth2 getOauth() {
        return oauth;
    }

    public void setOauth(OAuth2 oauth) {
        this.oauth = oauth;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        // Adds the user description and then the OAuth2 description from ModelUtils, each preceded
        // by a comma.
        return super.toString()
                + "," + ModelUtils.describeUser(user)
                + "," + ModelUtils.describeOAuth2(oauth);
    }
}
