/*
 * Queues a POST that creates a user and returns a random tag. The body carries a random nonce, a
 * signature made from the nonce, the endpoint path and the expiry, and the expiry itself. The
 * outcome arrives as a SessionResponse carrying the tag.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;
import com.minelor.trump.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserHelper {
	public static int createUser() {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			// Read once, so the value sent as _t is the same expiry that went into the signature.
			long expiration = TimeUtils.getExpiryTime();
			// no session yet: signed with a fresh random key sent along as _n
			String nonce = RequestSigner.randomString();
			params.put("_n", nonce);
			// The expiry is signed as its decimal string, so 12345 is signed as "12345", while _t
			// sends the number itself.
			params.put("_s", RequestSigner.signParams(nonce, "/user/create", Long.toString(expiration)));
			params.put("_t", expiration);
			requestTag = ModelUtils.nextRandomId();
			// The token argument is null, so this request goes out without the account's access
			// token.
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/user/create",
					params,
					new CreateUserResponseListener(requestTag),
					new CreateUserErrorListener(requestTag),
					null
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// A tag of -1 means the body could not be built and nothing was queued.
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		// For example, tag 3 gives "CreateUserHelper3".
		return "CreateUserHelper" + Integer.toString(requestTag);
	}
}
