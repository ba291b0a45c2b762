/*
 * Queues a POST that creates a practice from a scene id, a role id and a path, sent with the
 * account's access token. It returns a random tag straight away. The two listeners built here
 * later post a PracticeResponse carrying that tag.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePracticeHelper {
	public static int createPractice(long sceneId, long roleId, String path) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("sid", sceneId);
			params.put("role", roleId);
			// If path is null, JSONObject.put removes the key instead of storing it, so the body
			// then has no path field.
			params.put("path", path);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/practice/create",
					params,
					new CreatePracticeResponseListener(requestTag),
					new CreatePracticeErrorListener(requestTag),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// A tag of -1 means nothing was queued, and no response will follow.
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		// For example, tag 7 gives "CreatePracticeHelper7".
		return "CreatePracticeHelper" + Integer.toString(requestTag);
	}
}
