/*
 * Reads a verification-code reply that arrived as JSON and posts exactly one
 * VerifyLoginPartialResponse, carrying the tag and the mobile and type given at construction.
 * NO_ERROR carries no data, so the message stays empty. Any other code carries the server's msg.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.protocol.VerifyLoginPartialResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class CreateVCodeResponseListener implements Listener<JSONObject> {
	private int requestTag;
	private String mobile;
	private VerifyCodeType type;

	public CreateVCodeResponseListener(int requestTag, String mobile, VerifyCodeType type) {
		this.requestTag = requestTag;
		this.mobile = mobile;
		this.type = type;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			// A missing or mistyped code or msg becomes INTERNAL_ERROR with the exception's
			// message.
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("CreateVCodeHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new VerifyLoginPartialResponse(code, msg, requestTag, mobile, type));
	}
}
