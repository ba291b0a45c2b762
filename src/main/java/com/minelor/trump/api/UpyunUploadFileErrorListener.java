/*
 * Converts a failed file upload into a PathResponse with a null path. The error body's text is
 * read from the message field rather than msg. Token codes are not remapped here, so any code the
 * body holds is posted unchanged.
 */
package com.minelor.trump.api;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.PathResponse;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class UpyunUploadFileErrorListener implements ErrorListener {
	private int requestTag;

	public UpyunUploadFileErrorListener(int requestTag) {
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
				msg = obj.getString("message");
			} else {
				code = ErrorCode.NETWORK_ERROR.getCode();
				msg = new String(error.networkResponse.data, "UTF-8");
			}
		} catch (Exception e) {
			// Reached when the body lacks code or message, or when no response body could be read,
			// and the code is then NETWORK_ERROR.
			code = ErrorCode.NETWORK_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("UpyunUploadFileHelper::onErrorResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new PathResponse(code, msg, requestTag, null));
	}
}
