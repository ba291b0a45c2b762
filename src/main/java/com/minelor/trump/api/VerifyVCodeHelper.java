/*
 * Sends the mobile number, verification type and code as a POST and returns a tag at once. Both
 * listeners receive the tag and the three inputs, so the result event can be matched and carries
 * the inputs back.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyVCodeHelper {
	public static int verifyVCode(String mobile, VerifyCodeType type, String vcode) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("mobile", mobile);
			// type must be non-null: its NullPointerException is not caught, since only
			// JSONException is.
			params.put("type", type.getCode());
			params.put("vcode", vcode);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/vcode/verify",
					params,
					new VerifyVCodeResponseListener(requestTag, mobile, type, vcode),
					new VerifyVCodeErrorListener(requestTag, mobile, type, vcode),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 tells the caller no request was queued.
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		return "VerifyVCodeHelper" + Integer.toString(requestTag);
	}
}
