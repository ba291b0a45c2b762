/*
 * Builds and queues a signed POST that submits one score for a scene. The outcome arrives later as
 * a RankResponse posted by the paired listeners, which share the tag returned here.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;
import com.minelor.trump.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreRequester {
	public static int submitMyScore(long sceneId, int score) {
		int requestTag;
		try {
			long timestamp = TimeUtils.getExpiryTime();
			String accessToken = AccountManager.getInstance().getAccessToken();
			// The signature covers the path, scene id, score and timestamp in this order, the same
			// values put into params below, so a change to one side must be made on the other.
			String signature = RequestSigner.signParams(
					accessToken, 
					"/scene/my_score", 
					Long.toString(sceneId),
					Integer.toString(score),
					Long.toString(timestamp));
			JSONObject params = new JSONObject();
			params.put("scene_id", sceneId);
			params.put("score", score);
			params.put("_s", signature);
			params.put("_t", timestamp);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST, 
					"https://short.service.example/scene/my_score", 
					params, 
					new MyScoreResponseListener(requestTag), 
					new MyScoreErrorListener(requestTag),
					accessToken);
			ImageManager.addRequest(jsonRequest, myScoreTag(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 tells the caller that nothing was queued and no RankResponse will follow.
			requestTag = -1;
		}
		return requestTag;		
	}
	
	private static String myScoreTag(int requestTag) {
		return "MyScoreHelper" + Integer.toString(requestTag);
	}
}
