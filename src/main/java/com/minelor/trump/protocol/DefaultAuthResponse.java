/*
 * Auth response built only from user and OAuth2; code and tag stay zero and msg stays null.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;

public class DefaultAuthResponse extends UserAuthResponse {

    public DefaultAuthResponse(User user, OAuth2 oauth) {
        setUser(user);
        setOauth(oauth);
    }

}
