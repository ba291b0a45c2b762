/*
 * Queues a POST that reads tags by id, sent with the account's access token, and returns a random
 * tag for it. The listeners built here report the outcome under that tag. cancelTags builds the
 * same queue tag, so the returned tag also cancels the request.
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

public class ReadTagHelper {
	public static int readTags(Set<Long> ids) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			JSONArray idArray = new JSONArray();
			// An empty set is sent as an empty id array, and the request is still made.
			for (long id : ids) {
				idArray.put(id);
			}
			params.put("id", idArray);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://short.service.example/tag/read",
					params,
					new ReadTagResponseListener(requestTag),
					new ReadTagErrorListener(requestTag),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// A tag of -1 means nothing was queued.
			requestTag = -1;
		}
		return requestTag;
	}

	public static void cancelTags(int requestTag) {
		// This matches the string that readTags used, so the returned tag cancels exactly that
		// request.
		ImageManager.cancelRequests(tagFor(requestTag));
	}

	private static String tagFor(int requestTag) {
		// For example, tag 5 gives "ReadTagHelper5".
		return "ReadTagHelper" + Integer.toString(requestTag);
	}
}
