/*
 * Turns a failed verification request into events. It recovers code and message from the error
 * body when that body is JSON, and posts a TokenErrorEvent first for token failures. It always
 * posts one VerifyLoginFullResponse echoing the tag, mobile, type and vcode.
 */
package com.minelor.trump.api;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.protocol.TokenErrorEvent;
import com.minelor.trump.protocol.VerifyLoginFullResponse;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class VerifyVCodeErrorListener implements ErrorListener {
	private int requestTag;
	private String mobile;
	private VerifyCodeType type;
	private String vcode;

	public VerifyVCodeErrorListener(int requestTag, String mobile, VerifyCodeType type, String vcode) {
		this.requestTag = requestTag;
		this.mobile = mobile;
		this.type = type;
		this.vcode = vcode;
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
				// A body that is not JSON keeps its raw UTF-8 text as the message; reading data
				// from a null networkResponse throws, and the catch then supplies NETWORK_ERROR.
				code = ErrorCode.NETWORK_ERROR.getCode();
				msg = new String(error.networkResponse.data, "UTF-8");
			}
		} catch (Exception e) {
			code = ErrorCode.NETWORK_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("VerifyVCodeHelper::onErrorResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		// token errors are posted on their own and then reported as a kick-out
		if (code == ErrorCode.INVALID_ACCESS_TOKEN.getCode() ||
				code == ErrorCode.ACCESS_TOKEN_EXPIRED.getCode()) {
			EventBus.getDefault().post(new TokenErrorEvent(code, msg));
			// Example: INVALID_ACCESS_TOKEN yields a TokenErrorEvent with the server code and
			// message, then a response with USER_KICKOUT and an empty message.
			code = ErrorCode.USER_KICKOUT.getCode();
			msg = "";
		}
		EventBus.getDefault().post(new VerifyLoginFullResponse(code, msg, requestTag, mobile, type, vcode));
	}
}
