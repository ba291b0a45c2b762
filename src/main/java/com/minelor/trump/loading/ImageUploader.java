/*
 * Runs a two-step image upload as a small state machine driven by EventBus events. start() checks
 * the file, hashes it and asks for an upload signature, moving from IDLE to SIGNATURE. The
 * SignedUrlResponse handler then starts the file upload and moves to UPLOAD, and the PathResponse
 * handler stores the returned path as the URL. Each handler ignores events whose state or tag does
 * not match the pending request id, and each end path sets DONE before calling the listener. The
 * constructor registers with the bus, so callers must call unregister() when finished.
 */
package com.minelor.trump.loading;

import de.greenrobot.event.EventBus;

import com.minelor.trump.api.MediaType;
import com.minelor.trump.api.UpyunSignatureHelper;
import com.minelor.trump.api.UpyunUploadFileHelper;
import com.minelor.trump.protocol.PathResponse;
import com.minelor.trump.protocol.SignedUrlResponse;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.io.File;

public class ImageUploader {

	private ImageUploadListener listener;
	private String filePath;
	private ImageUploadState state = ImageUploadState.IDLE;
	private String url;
	private int requestId = 0;

	public ImageUploader(ImageUploadListener listener, String filePath) {
		this.listener = listener;
		this.filePath = filePath;
		EventBus.getDefault().register(this, 50);
	}

	private void fail(int errorCode, String errorMsg) {
		state = ImageUploadState.DONE;
		listener.onUploadFailed(this, errorCode, errorMsg);
	}

	private void notifySuccess() {
		state = ImageUploadState.DONE;
		listener.onUploadSucceeded(this);
	}

	public int start() {
		// A rejected call returns -1 without touching the state, so it can be retried. Only an
		// IDLE uploader may start, which stops a second start() from sending another signature
		// request.
		if (filePath == null || "".equals(filePath) || state != ImageUploadState.IDLE) {
			return -1;
		}

		File f = new File(filePath);
		if (!f.isFile() || f.length() <= 0) {
			return -1;
		}

		String md5 = ModelUtils.md5OfFile(f);
		if (md5 == null || "".equals(md5)) {
			return -1;
		}

		// The size is cast to int, so the signature request carries the file length truncated to
		// 32 bits.
		int requestId = UpyunSignatureHelper.requestSignature(md5,
				(int) f.length(), MediaType.IMAGE);
		if (requestId < 0) {
			return -1;
		}
		
		// The tag of the matching SignedUrlResponse must equal this id, or the handler drops the
		// event.
		this.requestId = requestId;
		this.state = ImageUploadState.SIGNATURE;
		
		return 1;
	}
	
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	public String getUrl() {
		return url;
	}

	public void onEventMainThread(PathResponse event) {
		if (state != ImageUploadState.UPLOAD || event.getTag() != requestId) {
			return;
		} else {
			// The pending id is cleared before the result is handled, so a repeated event with the
			// same tag is ignored.
			requestId = 0;
		}

		if (event.getCode() == ErrorCode.NO_ERROR.getCode()) {
			url = event.getPath();
			notifySuccess();
		} else {
			fail(event.getCode(), event.getMsg());
		}
	}

	public void onEventMainThread(SignedUrlResponse event) {
		if (state != ImageUploadState.SIGNATURE || event.getTag() != requestId) {
			return;
		} else {
			requestId = 0;
		}

		if (event.getCode() == ErrorCode.NO_ERROR.getCode()) {
			int requestId = UpyunUploadFileHelper.uploadFile(filePath,
					event.getPolicy(), event.getUrl(), event.getSignature());
			// Only a positive upload id is accepted; zero or a negative id is reported as a
			// network error.
			if (requestId > 0) {
				this.requestId = requestId;
				this.state = ImageUploadState.UPLOAD;
			} else {
				fail(ErrorCode.NETWORK_ERROR.getCode(), "");
			}
		} else {
			fail(event.getCode(), event.getMsg());
		}
	}

}
