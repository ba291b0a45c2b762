/*
 * Turns a token-refresh reply into an OAuthResponse on the default EventBus. A success code yields
 * the nested oauth object, parsed by UserAuthJson.parseOAuth, and other codes carry the server
 * msg.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.protocol.OAuthResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class RefreshTokenResponseListener implements Listener<JSONObject> {
	private int requestTag;

	public RefreshTokenResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		// Stays null unless the success branch parses fully, because a missing or malformed oauth
		// object turns the code into INTERNAL_ERROR.
		OAuth2 oauth = null;
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				oauth = UserAuthJson.parseOAuth(response.getJSONObject("oauth"));
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("RefreshTokenHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new OAuthResponse(code, msg, requestTag, oauth));
	}
}
