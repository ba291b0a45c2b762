/*
 * Volley error callback for file downloads. It turns any failure into a NETWORK_ERROR
 * UrlPathResponse, logs it and posts it on EventBus with the tag, url and path, so a subscriber
 * can match it to the tag that startDownload returned.
 */
package com.minelor.trump.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minelor.trump.protocol.UrlPathResponse;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.util.ErrorCode;

class DownloadErrorListener implements Response.ErrorListener {
	private String url;
	private String filePath;
	private int tag;

	public DownloadErrorListener(int tag, String url, String filePath) {
		this.tag = tag;
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String msg = "";
		try {
			// The response body is decoded as UTF-8 for the message; a missing body or a decode
			// failure leaves the message empty.
			if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
				msg = new String(error.networkResponse.data, "UTF-8");
			}
		} catch (Exception ignored) {
		}

		UrlPathResponse resp = new UrlPathResponse(ErrorCode.NETWORK_ERROR.getCode(), msg, tag, url, filePath);
		Logger.getInstance().log("DownloadFileHelper::onErrorResponse", resp.toString());
		de.greenrobot.event.EventBus.getDefault().post(resp);
	}
}
