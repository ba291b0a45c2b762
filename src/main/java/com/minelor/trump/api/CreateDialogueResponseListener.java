/*
 * Reads a dialogue-creation reply that arrived as JSON and posts exactly one DialogueResponse with
 * the request's tag. A code of NO_ERROR yields the new dialogue id. Any other code yields the
 * server's msg with id 0.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.DialogueResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class CreateDialogueResponseListener implements Listener<JSONObject> {
	private int requestTag;

	public CreateDialogueResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		long dialogueId = 0;
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				dialogueId = response.getLong("id");
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("CreateDialogueHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new DialogueResponse(code, msg, requestTag, dialogueId));
	}
}
