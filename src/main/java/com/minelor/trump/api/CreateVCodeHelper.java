/*
 * Requests a verification code for a mobile number and a VerifyCodeType, and returns a random tag
 * at once. The body is signed with a fresh nonce over the endpoint path, the mobile, the type and
 * the expiry. It is sent with whatever access token AccountManager holds. Both listeners keep the
 * tag, mobile and type, and put them in the VerifyLoginPartialResponse that reports the outcome.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;
import com.minelor.trump.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateVCodeHelper {
	public static int create(String mobile, VerifyCodeType type) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			// Read once, so the value sent as _t is the same expiry that went into the signature.
			long expiration = TimeUtils.getExpiryTime();
			// signed with a fresh random key sent along as _n, as no session may exist yet
			String nonce = RequestSigner.randomString();
			// The signature takes type.toString() while the body's type field is type.getCode(),
			// so both methods of VerifyCodeType shape this request.
			String signature = RequestSigner.signParams(nonce, "/vcode/create", mobile,
					type.toString(), Long.toString(expiration));
			params.put("_n", nonce);
			params.put("_s", signature);
			params.put("_t", expiration);
			params.put("mobile", mobile);
			params.put("type", type.getCode());
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/vcode/create",
					params,
					new CreateVCodeResponseListener(requestTag, mobile, type),
					new CreateVCodeErrorListener(requestTag, mobile, type),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// A tag of -1 means nothing was queued, and no response will carry it.
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		// For example, tag 9 gives "CreateVCodeHelper9".
		return "CreateVCodeHelper" + Integer.toString(requestTag);
	}
}
