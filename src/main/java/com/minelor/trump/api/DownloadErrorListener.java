package com.minelor.trump.api;

import com.android.volley.ac;
import com.android.volley.w;
import com.minelor.trump.protocol.UrlPathResponse;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.util.ErrorCode;

class DownloadErrorListener implements w {
	private String url;
	private String filePath;
	private int tag;

	public DownloadErrorListener(int tag, String url, String filePath) {
		this.tag = tag;
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public void a(ac error) {
		String msg = "";
		try {
			if (error != null && error.a != null && error.a.b != null) {
				msg = new String(error.a.b, "UTF-8");
			}
		} catch (Exception ignored) {
		}

		// Carries the tag, url and path so a receiver can match it to the id startDownload
		// returned.
		UrlPathResponse resp = new UrlPathResponse(ErrorCode.NETWORK_ERROR.getCode(), msg, tag, url, filePath);
		Logger.getInstance().log("DownloadFileHelper::onErrorResponse", resp.toString());
		de.greenrobot.event.EventBus.getDefault().post(resp);
	}
}
