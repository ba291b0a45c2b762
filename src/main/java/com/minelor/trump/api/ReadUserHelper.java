/*
 * Queues a POST that asks the server for a set of users by id, and lets callers cancel it. The
 * returned request tag is also given to both listeners, which echo it in the UserListResponse they
 * post, so callers can match replies to this call. The same tag, prefixed with the class name,
 * keys the queued request for cancelUsers.
 */
package com.minelor.trump.api;

import java.util.Set;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadUserHelper {
	public static int readUsers(Set<Long> ids, int flags) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("f", flags);
			JSONArray idArray = new JSONArray();
			for (long id : ids) {
				idArray.put(id);
			}
			params.put("id", idArray);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://short.service.example/user/read",
					params,
					new ReadUserResponseListener(requestTag),
					new ReadUserErrorListener(requestTag),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 tells the caller that the parameters could not be built.
			requestTag = -1;
		}
		return requestTag;
	}

	public static void cancelUsers(int requestTag) {
		ImageManager.cancelRequests(tagFor(requestTag));
	}

	private static String tagFor(int requestTag) {
		return "ReadUserHelper" + Integer.toString(requestTag);
	}
}
