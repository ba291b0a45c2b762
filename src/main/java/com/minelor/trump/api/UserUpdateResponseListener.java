/*
 * Turns a profile-update reply into exactly one ProfileResponse event carrying the request's tag,
 * with user and oauth filled only on success.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.ProfileResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class UserUpdateResponseListener implements Listener<JSONObject> {
	private int requestTag;

	public UserUpdateResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		User user = null;
		OAuth2 oauth = null;
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				user = UserAuthJson.parseUser(response.getJSONObject("user"));
				// "oauth" is optional; without it the event's oauth stays null.
				if (response.has("oauth")) {
					oauth = UserAuthJson.parseOAuth(response.getJSONObject("oauth"));
				}
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			// Any failure while reading, such as a missing "code" or "msg" key, becomes
			// INTERNAL_ERROR with the exception text; a user parsed before an "oauth" failure is
			// still posted.
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("UserUpdateHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new ProfileResponse(code, msg, requestTag, user, oauth));
	}
}
