/*
 * Turns a signature reply into a SignedUrlResponse on the default EventBus. A success code yields
 * the url, policy and signature that UpyunUploadFileHelper.uploadFile takes for the upload. Other
 * codes carry the server msg, and any parse failure becomes INTERNAL_ERROR.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.SignedUrlResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class UpyunSignatureSuccessListener implements Listener<JSONObject> {
	private int requestTag;

	public UpyunSignatureSuccessListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		String url = null;
		String policy = null;
		String signature = null;
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				url = response.getString("url");
				policy = response.getString("policy");
				// A missing field skips the rest, so the event may hold a url and policy but a
				// null signature alongside INTERNAL_ERROR.
				signature = response.getString("signature");
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("UpyunSignatureHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new SignedUrlResponse(code, msg, requestTag, url, policy, signature));
	}
}
