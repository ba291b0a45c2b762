/*
 * Builds a profile-update POST from whichever user fields, passwords and verification code are
 * given, queues it, and returns a numeric tag at once. The same tag goes to both listeners, so the
 * ProfileResponse they post later can be matched to this call's return value.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.User;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateHelper {
	/**
	 * Returns -1 when building the JSON body throws; otherwise the tag is returned before any
	 * reply arrives.
	 */
	public static int update(User user, String password, String oldPassword, String vcode) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			// only what is set is sent
			if (user != null) {
				params.putOpt("name", user.getName());
				params.putOpt("intro", user.getIntro());
				params.putOpt("avatar", user.getAvatar());
				params.putOpt("mobile", user.getMobile());
			}
			// Both passwords go through RequestSigner.hashPassword, so only its output is put into
			// the request body.
			if (password != null) {
				params.put("password", RequestSigner.hashPassword(password));
			}
			if (oldPassword != null) {
				params.put("old_password", RequestSigner.hashPassword(oldPassword));
			}
			params.putOpt("vcode", vcode);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/user/update",
					params,
					new UserUpdateResponseListener(requestTag),
					new UserUpdateErrorListener(requestTag),
					AccountManager.getInstance().getAccessToken()
					);
			// ImageManager.addRequest gets a per-call tag string; for example, tag 42 gives
			// "UserUpdateHelper42".
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		return "UserUpdateHelper" + Integer.toString(requestTag);
	}
}
