/*
 * Queues a POST carrying mobile, vcode and the hashed new password. Replies arrive as
 * LoginResponse events tagged with the returned request tag, and a success carries the user and
 * oauth, just as a sign-in reply does.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordByMobileHelper {
	public static int resetPasswordByMobile(String mobile, String vcode, String password) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("mobile", mobile);
			params.put("vcode", vcode);
			// Only the RequestSigner hash of the password is sent, as in signup and signin.
			params.put("password", RequestSigner.hashPassword(password));
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/user/reset_password",
					params,
					new ResetPasswordByMobileResponseListener(requestTag),
					new ResetPasswordByMobileErrorListener(requestTag),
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
		return "ResetPasswordByMobileHelper" + Integer.toString(requestTag);
	}
}
