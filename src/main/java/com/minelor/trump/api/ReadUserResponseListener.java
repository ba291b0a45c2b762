/*
 * Turns a user-read reply into a UserListResponse on the default EventBus. On a success code, each
 * array entry is parsed by UserAuthJson.parseUser and stamped with the current time in
 * milliseconds. Other codes carry the server msg, and any parse failure becomes INTERNAL_ERROR.
 */
package com.minelor.trump.api;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.UserListResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

class ReadUserResponseListener implements Listener<JSONObject> {
	private int requestTag;

	public ReadUserResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		// Built before the try, so a failure posts an empty or partial list rather than null,
		// keeping the users parsed before the failing entry.
		List<User> users = new ArrayList<User>();
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				JSONArray userArray = response.getJSONArray("user");
				for (int i = 0; i < userArray.length(); i++) {
					User user = UserAuthJson.parseUser(userArray.getJSONObject(i));
					user.setLastRefreshTime(System.currentTimeMillis());
					users.add(user);
				}
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("ReadUserHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new UserListResponse(code, msg, requestTag, users));
	}
}
