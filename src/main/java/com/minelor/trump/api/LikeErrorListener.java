/*
 * Error callback for like requests. It reads code and msg from a JSON error body when there is
 * one. A body that isn't JSON gives NETWORK_ERROR with the raw text, and any exception gives
 * NETWORK_ERROR with the exception message. The result is posted as a LikeResultEvent carrying the
 * request's tag, user id and dialogue id.
 */
package com.minelor.trump.api;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minelor.trump.protocol.TokenErrorEvent;
import com.minelor.trump.protocol.LikeResultEvent;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

class LikeErrorListener implements Response.ErrorListener {
	private long userId;
	private long dialogueId;
	private int tag;

	public LikeErrorListener(int tag, long userId, long dialogueId) {
		this.tag = tag;
		this.userId = userId;
		this.dialogueId = dialogueId;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		TokenErrorEvent resp = null;
		int code = ErrorCode.INTERNAL_ERROR.getCode();
		String msg = "";
		try {
			// Any exception here is caught below, including an error that has no network response;
			// in every such case the result is NETWORK_ERROR.
			JSONObject data = ModelUtils.parseVolleyResponse(error.networkResponse);
			if (data != null) {
				code = data.getInt("code");
				msg = data.getString("msg");
			} else {
				code = ErrorCode.NETWORK_ERROR.getCode();
				msg = new String(error.networkResponse.data, "UTF-8");
			}
		} catch (Exception e) {
			code = ErrorCode.NETWORK_ERROR.getCode();
			msg = e.getMessage();
		}

		Logger.getInstance().log("LikeHelper::onErrorResponse", "code=" + code + ",msg=" + msg + ",tag=" + tag);

		// Token failures post two responses: first a TokenErrorEvent with the original code, then
		// the per-request response as USER_KICKOUT with an empty message.
		if (code == ErrorCode.INVALID_ACCESS_TOKEN.getCode() || code == ErrorCode.ACCESS_TOKEN_EXPIRED.getCode()) {
			resp = new TokenErrorEvent(code, msg);
			de.greenrobot.event.EventBus.getDefault().post(resp);
			code = ErrorCode.USER_KICKOUT.getCode();
			msg = "";
		}

		LikeResultEvent dataResponse = new LikeResultEvent(code, msg, tag, userId, dialogueId);
		de.greenrobot.event.EventBus.getDefault().post(dataResponse);
	}
}
