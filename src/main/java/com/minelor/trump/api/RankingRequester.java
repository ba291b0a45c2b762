/*
 * Builds and queues a signed POST that submits a score for ranking. The result comes back as a
 * RankOnlyResponse from the listeners that share the returned tag.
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

public class RankingRequester {
	public static int submitRanking(
			long dialogueId, 
			int score,
			long practiceId) {
		int requestTag;
		try {
			long timestamp = TimeUtils.getExpiryTime();
			String accessToken = AccountManager.getInstance().getAccessToken();
			// The signed values are path, dialogueId, score, practiceId and timestamp in that
			// order, matching what params carries, so both sides must change together.
			String signature = RequestSigner.signParams(
					accessToken, 
					"/scene/ranking", 
					Long.toString(dialogueId),
					Integer.toString(score),
					Long.toString(practiceId),
					Long.toString(timestamp));
			JSONObject params = new JSONObject();
			// dialogueId is sent under scene_id and practiceId under dialogue_id.
			params.put("scene_id", dialogueId);
			params.put("score", score);
			params.put("dialogue_id", practiceId);
			params.put("_s", signature);
			params.put("_t", timestamp);
			requestTag = ModelUtils.nextRandomId();
			GzipJsonRequest jsonRequest = new GzipJsonRequest(
					Request.Method.POST, 
					"https://short.service.example/scene/ranking", 
					params, 
					new RankingResponseListener(requestTag), 
					new RankingErrorListener(requestTag),
					accessToken);
			ImageManager.addRequest(jsonRequest, rankingTag(requestTag));
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 means nothing was queued and no response event will follow.
			requestTag = -1;
		}
		return requestTag;		
	}
	
	private static String rankingTag(int requestTag) {
		// For example, tag 7 gives RankingHelper7.
		return "RankingHelper" + Integer.toString(requestTag);
	}
}
