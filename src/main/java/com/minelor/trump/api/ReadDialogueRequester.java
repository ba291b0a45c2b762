/*
 * Queues a POST that reads dialogues by id, with flags choosing which fields come back. The caller
 * can cancel it by the returned tag, and the result arrives as a DialogueListResponse.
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

public class ReadDialogueRequester {
	public static int requestReadDialogue(Set<Long> dialogueSet, int flags) {
		// The set must not be empty; the assert only fires when assertions are enabled.
		assert (dialogueSet.size() > 0);
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			// The same flags go to the response listener, which parses only the fields they
			// select.
			params.put("f", flags);
			JSONArray idArray = new JSONArray();
			for (long id : dialogueSet) {
				idArray.put(id);
			}
			params.put("id", idArray);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST, 
					"https://short.service.example/dialogue/read", 
					params, 
					new ReadDialogueResponseListener(requestTag, flags),
					new ReadDialogueErrorListener(requestTag),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, readDialogueTag(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			requestTag = -1;
		}
		return requestTag;
	}
	
	public static void cancelReadDialogue(int readDialogueTag) {
		// Cancels by the string tag built from the same number; for example, 12 gives
		// ReadDialogueHelper12.
		ImageManager.cancelRequests(readDialogueTag(readDialogueTag));
	}
	
	private static String readDialogueTag(int requestTag) {
		return "ReadDialogueHelper" + Integer.toString(requestTag);
	}	
}
