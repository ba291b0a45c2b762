/*
 * Pairs a Long-keyed map of practices with a Long-keyed map of users, both stored and returned by
 * reference. The constructor sets no tag, so it stays zero, and the inherited toString prints only
 * the base fields.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.Practice;
import com.minelor.trump.model.User;

import java.util.Map;

public class PracticeUserMapResponse extends BaseResponse {

    private Map<Long, Practice> practices;
    private Map<Long, User> users;

    public PracticeUserMapResponse(int code, String msg, Map<Long, Practice> practices, Map<Long, User> users) {

        super.setCode(code);
        super.setMsg(msg);

        this.practices = practices;
        this.users = users;
    }

    public Map<Long, Practice> getPractices() {
        return practices;
    }

    public Map<Long, User> getUsers() {
        return users;
    }
}
