/*
 * Reads the reply to a score submission and posts a RankResponse with the server code, message,
 * request tag, rank and newNonsense flag on the default EventBus.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.protocol.RankResponse;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class MyScoreResponseListener implements Listener<JSONObject> {
	private int requestTag;
	
	public MyScoreResponseListener(int requestTag) {
		this.requestTag = requestTag;		
	}
	
	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		int rank = 0;
		boolean newNonsense = false;
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				rank = response.getInt("rank");
				int ranking = response.getInt("ranking");
				// newNonsense is true only when the server's ranking is positive; a ranking of 0
				// or below leaves it false.
				if (ranking > 0) {
					newNonsense = true;
				}
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			// A missing key or wrong type becomes INTERNAL_ERROR with the exception message, and
			// rank may keep a value read before the failure.
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();					
		}
		Logger.getInstance().log("MyScoreHelper::onResponse", 
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		RankResponse rankResponse = new RankResponse(code, msg, 
				requestTag, rank, newNonsense);
		EventBus.getDefault().post(rankResponse);
	}			
}
