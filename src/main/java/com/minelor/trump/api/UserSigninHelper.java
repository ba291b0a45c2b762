/*
 * Queues a sign-in POST with an empty JSON body and returns the tag that the sign-in listeners
 * echo in their LoginResponse.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.model.User;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;

import org.json.JSONObject;

public class UserSigninHelper {
	public static int signin(User user, String password) {
		// There is no JSON to build, so unlike the other helpers this has no -1 failure return.
		// The user must be non-null, since its mobile is read.
		int requestTag = ModelUtils.nextRandomId();
		// the credentials travel in the Authorization header (Basic mobile:hashed password)
		GzipJsonRequest jsonRequest = new GzipJsonRequest(
				Request.Method.POST,
				"https://api.example/user/signin",
				new JSONObject(),
				new UserSigninResponseListener(requestTag),
				new UserSigninErrorListener(requestTag),
				user.getMobile(), RequestSigner.hashPassword(password)
				);
		ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		return "UserSigninHelper" + Integer.toString(requestTag);
	}
}
