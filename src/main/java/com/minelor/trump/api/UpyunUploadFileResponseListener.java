/*
 * Turns a file store reply into a PathResponse on the default EventBus. Code 200 is first mapped
 * to NO_ERROR. A success then yields the stored url as the path, other codes carry the message
 * field, and any parse failure becomes INTERNAL_ERROR.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.PathResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class UpyunUploadFileResponseListener implements Listener<JSONObject> {
	private int requestTag;

	public UpyunUploadFileResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		String path = null;
		try {
			code = response.getInt("code");
			// the file store answers 200 for a stored file
			if (code == 200) {
				code = ErrorCode.NO_ERROR.getCode();
			}
			// Checked after the remap, so both 200 and the app's own NO_ERROR code count as
			// success.
			if (code == ErrorCode.NO_ERROR.getCode()) {
				path = response.getString("url");
			} else {
				msg = response.getString("message");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("UpyunUploadFileHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new PathResponse(code, msg, requestTag, path));
	}
}
