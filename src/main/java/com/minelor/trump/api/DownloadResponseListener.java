/*
 * Success callback for file downloads. A non-empty body is written to filePath and reported as
 * NO_ERROR. A null or empty body writes nothing and reports NETWORK_ERROR, and a write failure
 * reports FILE_IO_ERROR.
 */
package com.minelor.trump.api;

import java.io.IOException;
import java.nio.ByteBuffer;

import com.android.volley.Response;
import com.minelor.trump.protocol.UrlPathResponse;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.util.ErrorCode;

class DownloadResponseListener implements Response.Listener<ByteBuffer> {
	private String url;
	private String filePath;
	private int tag;

	public DownloadResponseListener(int tag, String url, String filePath) {
		this.tag = tag;
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public void onResponse(ByteBuffer buffer) {
		UrlPathResponse resp = null;
		try {
			if (buffer != null && buffer.remaining() > 0) {
				StorageUtil.writeBuffer(filePath, buffer);
				resp = new UrlPathResponse(ErrorCode.NO_ERROR.getCode(), "", tag, url, filePath);
			} else {
				resp = new UrlPathResponse(ErrorCode.NETWORK_ERROR.getCode(), "", tag, url, filePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			resp = new UrlPathResponse(ErrorCode.FILE_IO_ERROR.getCode(), "", tag, url, filePath);
		}

		// Every path reaches here with resp set, so each response logs and posts exactly one
		// UrlPathResponse.
		Logger.getInstance().log("DownloadFileHelper::onResponse", resp.toString());
		de.greenrobot.event.EventBus.getDefault().post(resp);
	}
}
