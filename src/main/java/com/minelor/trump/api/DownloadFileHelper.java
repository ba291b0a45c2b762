/*
 * Queues a download of url into filePath on ImageManager's request queue under a random tag, and
 * returns that tag. The result arrives later as a UrlPathResponse event carrying the same tag.
 * buildTag gives start and cancel the same queue tag, so cancelDownload matches the request.
 */
package com.minelor.trump.api;

import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

public class DownloadFileHelper {
	public static int startDownload(String url, String filePath) {
		int tag = ModelUtils.nextRandomId();
		DownloadRequest request = new DownloadRequest(0, url, new DownloadResponseListener(tag, url, filePath), new DownloadErrorListener(tag, url, filePath));
		ImageManager.addRequest(request, buildTag(tag));
		return tag;
	}

	public static void cancelDownload(int tag) {
		ImageManager.cancelRequests(buildTag(tag));
	}

	private static String buildTag(int tag) {
		return "DownloadFileHelper" + Integer.toString(tag);
	}
}
