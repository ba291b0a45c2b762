/*
 * Queues a POST that trades a refresh token for a new OAuth2 grant. The listeners report the
 * outcome as an OAuthResponse tagged with the returned request tag, or -1 is returned when the
 * body could not be built.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenHelper {
	public static int refreshToken(String refreshToken) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("refresh_token", refreshToken);
			requestTag = ModelUtils.nextRandomId();
			// Passes null where ReadUserHelper passes the access token, so the only credential
			// sent is the refresh token in the body.
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/oauth/refresh",
					params,
					new RefreshTokenResponseListener(requestTag),
					new RefreshTokenErrorListener(requestTag),
					null
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		return "RefreshTokenHelper" + Integer.toString(requestTag);
	}
}
