package com.minelor.trump.loading;

/**
 * Each uploader calls at most one of these, once, after its state is set to DONE.
 */
public interface UploadListener2 {
	public void onUploadSucceeded(ImageUploader uploader);
	public void onUploadFailed(ImageUploader uploader, int errCode, String errMsg);
}
