/*
 * Session result with user and OAuth2; the tag is set after the four-argument parent constructor,
 * because that constructor takes none.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;

public class SessionResponse extends UserAuthResponse {

    public SessionResponse(int code, String msg, int tag,
                           User user, OAuth2 oauth) {

        super(code, msg, user, oauth);

        super.setTag(tag);
    }
}
