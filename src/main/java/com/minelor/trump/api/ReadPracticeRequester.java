/*
 * Queues a POST that reads practices by id, with flags choosing which fields come back. The caller
 * can cancel it by the returned tag, and the result arrives as a PracticeListResponse.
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

public class ReadPracticeRequester {

	public static int requestReadPractice(Set<Long> practiceSet, int flags) {
		// The set must not be empty; the assert only fires when assertions are enabled.
		assert (practiceSet.size() > 0);
		int requestTag;
		try {
			JSONObject params = new JSONObject();
			params.put("f", flags);
			JSONArray idArray = new JSONArray();
			for (long id : practiceSet) {
				idArray.put(id);
			}
			params.put("id", idArray);			
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST, 
					"https://short.service.example/practice/read", 
					params, 
					new ReadPracticeResponseListener(requestTag, flags),
					new ReadPracticeErrorListener(requestTag),
					AccountManager.getInstance().getAccessToken()
					);
			ImageManager.addRequest(jsonRequest, readPracticeTag(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 means nothing was queued and no PracticeListResponse will follow.
			requestTag = -1;
		}
		return requestTag;
	}
	
	public static void cancelReadPractice(int readPracticeTag) {
		// For example, tag 12 cancels everything queued under ReadPracticeHelper12.
		ImageManager.cancelRequests(readPracticeTag(readPracticeTag));
	}
	
	private static String readPracticeTag(int requestTag) {
		return "ReadPracticeHelper" + Integer.toString(requestTag);
	}
}
