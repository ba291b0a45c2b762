/*
 * Builds the User and OAuth2 models that the sign-in, sign-up, reset, refresh and user-read
 * listeners attach to their events. Any missing or mistyped field throws JSONException, which
 * those listeners turn into INTERNAL_ERROR.
 */
package com.minelor.trump.api;

import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user and oauth objects of the account replies.
 */
class UserAuthJson {
	public static User parseUser(JSONObject json) throws JSONException {
		User user = new User();
		ModelUtils.applyUserJson(user, json);
		return user;
	}

	public static OAuth2 parseOAuth(JSONObject json) throws JSONException {
		// grant_time is in epoch seconds and expire is the lifetime in seconds
		return new OAuth2(json.getLong("uid"), json.getString("access"), json.getString("refresh"),
				json.getLong("grant_time"), json.getLong("expire"));
	}
}
