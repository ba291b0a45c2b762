/*
 * Queues a multipart upload of a local file and returns the request tag that the upload listeners
 * echo in their PathResponse.
 */
package com.minelor.trump.api;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.MultipartJsonRequest;

public class UpyunUploadFileHelper {
	/**
	 * Posts the file with the policy and signature from the signature reply to the upload url as
	 * multipart form data.
	 */
	public static int uploadFile(String filePath, String policy, String url, String signature) {
		Map<String, String> textParts = new HashMap<String, String>();
		textParts.put("policy", policy);
		textParts.put("signature", signature);
		Map<String, File> fileParts = new HashMap<String, File>();
		fileParts.put("file", new File(filePath));
		// Unlike the JSON helpers, nothing here throws a checked exception, so there is no -1
		// failure return.
		int requestTag = ModelUtils.nextRandomId();
		MultipartJsonRequest request = new MultipartJsonRequest(url, textParts, fileParts,
				new UpyunUploadFileResponseListener(requestTag), new UpyunUploadFileErrorListener(requestTag));
		// Keyed by the class name plus the tag, the same pattern ReadUserHelper uses to cancel its
		// requests.
		ImageManager.addRequest(request, tagFor(requestTag));
		return requestTag;
	}

	private static String tagFor(int requestTag) {
		return "UpyunUploadFileHelper" + Integer.toString(requestTag);
	}
}
