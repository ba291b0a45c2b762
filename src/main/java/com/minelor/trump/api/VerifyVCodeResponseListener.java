/*
 * Turns a verification reply into one VerifyLoginFullResponse event with the request's tag and the
 * original mobile, type and vcode; only the code, and the message on failure, is read from the
 * body.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.protocol.VerifyLoginFullResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class VerifyVCodeResponseListener implements Listener<JSONObject> {
	private int requestTag;
	private String mobile;
	private VerifyCodeType type;
	private String vcode;

	public VerifyVCodeResponseListener(int requestTag, String mobile, VerifyCodeType type, String vcode) {
		this.requestTag = requestTag;
		this.mobile = mobile;
		this.type = type;
		this.vcode = vcode;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		try {
			code = response.getInt("code");
			// Success reads nothing further, so the message stays empty.
			if (code == ErrorCode.NO_ERROR.getCode()) {
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			// A missing "code", or a failure reply without "msg", becomes INTERNAL_ERROR with the
			// exception text.
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("VerifyVCodeHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new VerifyLoginFullResponse(code, msg, requestTag, mobile, type, vcode));
	}
}
