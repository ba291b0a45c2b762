/*
 * Reads the reply to a ranking submission and posts a RankOnlyResponse with code, message, request
 * tag and rank on the default EventBus.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.protocol.RankOnlyResponse;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class RankingResponseListener implements Listener<JSONObject> {
	private int requestTag;
	
	public RankingResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		int rank = 0;
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				// rank is read only on success; on an error code it stays 0 and the server message
				// is passed on instead.
				rank = response.getInt("rank");
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			// A missing key or wrong type becomes INTERNAL_ERROR with the exception message.
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("RankingHelper::onResponse", 
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		RankOnlyResponse rankResponse = new RankOnlyResponse(code,
				msg, requestTag, rank);
		EventBus.getDefault().post(rankResponse);
	}
}
