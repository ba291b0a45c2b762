/*
 * Sends a Volley POST (method 1) whose JSON body carries the dialogue id, along with the current
 * access token. It returns the random tag that the result events will carry, or -1 when building
 * the body fails and nothing is sent.
 */
package com.minelor.trump.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

public class LikeHelper {
	public static int likeDialogue(long userId, long dialogueId) {
		int tag = -1;
		try {
			JSONObject data = new JSONObject();
			data.put("id", dialogueId);

			tag = ModelUtils.nextRandomId();
			GzipJsonRequest r = new GzipJsonRequest(1,
			    "https://api.example/dialogue/like", data,
					new LikeResponseListener(tag, userId, dialogueId), new LikeErrorListener(tag, userId, dialogueId),
			    AccountManager.getInstance().getAccessToken());
			ImageManager.addRequest(r, buildTag(tag));
		} catch (JSONException e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

	private static String buildTag(int tag) {
		return "LikeHelper" + Integer.toString(tag);
	}
}
