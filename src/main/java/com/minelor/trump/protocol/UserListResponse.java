/*
 * Carries a list of users with code, msg and tag. The list is stored and returned by reference.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.User;
import com.minelor.trump.util.ModelUtils;

import java.util.List;

public class UserListResponse extends BaseResponse {

    private List<User> users;

    public UserListResponse(int code, String msg, int tag, List<User> users) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }

    @Override
    public String toString() {
        // The base fields come first, then a comma and ModelUtils' description of the user list.
        return super.toString()
                + "," + ModelUtils.describeUsers(users);
    }
}
