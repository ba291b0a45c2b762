/*
 * Reads a practice-creation reply that arrived as JSON and posts exactly one PracticeResponse with
 * the request's tag. On NO_ERROR the response carries the new practice id. Otherwise it carries
 * the server's msg with id 0.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.PracticeResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class CreatePracticeResponseListener implements Listener<JSONObject> {
	private int requestTag;

	public CreatePracticeResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		long practiceId = 0;
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				practiceId = response.getLong("id");
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("CreatePracticeHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new PracticeResponse(code, msg, requestTag, practiceId));
	}
}
