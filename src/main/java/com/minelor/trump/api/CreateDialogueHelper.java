/*
 * Queues a POST that creates a dialogue for a scene and a set of practice ids, sent with the
 * account's current access token, and returns at once. The returned tag is built into both
 * listeners. The outcome later arrives as a DialogueResponse carrying that tag. The same tag also
 * names the queued request.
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

public class CreateDialogueHelper {
	public static int createDialogue(long sceneId, Set<Long> practiceIds) {
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("sid", sceneId);
			JSONArray idArray = new JSONArray();
			// An empty set is sent as an empty pid array; the request is still made.
			for (long id : practiceIds) {
				idArray.put(id);
			}
			params.put("pid", idArray);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST,
					"https://api.example/dialogue/create",
					params,
					new CreateDialogueResponseListener(requestTag),
					new CreateDialogueErrorListener(requestTag),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, tagFor(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// A tag of -1 means nothing was queued, and no response will ever carry it.
			requestTag = -1;
		}
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		// For example, tag 42 gives "CreateDialogueHelper42".
		return "CreateDialogueHelper" + Integer.toString(requestTag);
	}
}
