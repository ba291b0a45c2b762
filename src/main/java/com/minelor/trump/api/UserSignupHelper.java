/*
 * Queues a sign-up POST with mobile, an optional name, the hashed password and vcode. The
 * listeners report the outcome as a RegisterResponse tagged with the returned request tag.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.model.User;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignupHelper {
	public static int signup(User user, String password, String vcode) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("mobile", user.getMobile());
			// The name is sent only when set, so for an unnamed user the body has no name key at
			// all.
			if (user.getName() != null) {
				params.put("name", user.getName());
			}
			params.put("password", RequestSigner.hashPassword(password));
			params.put("vcode", vcode);
			requestTag = ModelUtils.nextRandomId();
			// Passes null where ReadUserHelper passes the access token, since the account does not
			// exist yet.
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/user/signup",
					params,
					new UserSignupResponseListener(requestTag),
					new UserSignupErrorListener(requestTag),
					null
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 marks that the parameters could not be built.
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		return "UserSignupHelper" + Integer.toString(requestTag);
	}
}
