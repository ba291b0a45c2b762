/*
 * Turns a failed dialogue-creation request into a DialogueResponse on the default EventBus,
 * carrying the request's tag so the caller can match it. The code and message come from the JSON
 * error body when parseVolleyResponse returns one. Otherwise they come from the raw body read as
 * UTF-8, and failing that from the exception thrown. Every failure is logged and leads to exactly
 * one response, whose dialogue id is 0.
 */
package com.minelor.trump.api;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.TokenErrorEvent;
import com.minelor.trump.protocol.DialogueResponse;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class CreateDialogueErrorListener implements ErrorListener {
	/**
	 * This is the tag that createDialogue returned to its caller; the tag is only echoed back,
	 * never sent.
	 */
	private int requestTag;

	public CreateDialogueErrorListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		int code;
		String msg;
		try {
			JSONObject obj = ModelUtils.parseVolleyResponse(error.networkResponse);
			if (obj != null) {
				code = obj.getInt("code");
				msg = obj.getString("msg");
			} else {
				// A body that is not JSON becomes the message text itself, under NETWORK_ERROR.
				code = ErrorCode.NETWORK_ERROR.getCode();
				msg = new String(error.networkResponse.data, "UTF-8");
			}
		} catch (Exception e) {
			// Any exception while reading the error falls back to NETWORK_ERROR, including a JSON
			// body that lacks code or msg.
			code = ErrorCode.NETWORK_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("CreateDialogueHelper::onErrorResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		// token errors are posted on their own and then reported as a kick-out
		if (code == ErrorCode.INVALID_ACCESS_TOKEN.getCode() ||
				code == ErrorCode.ACCESS_TOKEN_EXPIRED.getCode()) {
			EventBus.getDefault().post(new TokenErrorEvent(code, msg));
			code = ErrorCode.USER_KICKOUT.getCode();
			msg = "";
		}
		// Token errors reach this line too, by now carrying USER_KICKOUT and an empty message.
		EventBus.getDefault().post(new DialogueResponse(code, msg, requestTag, 0));
	}
}
