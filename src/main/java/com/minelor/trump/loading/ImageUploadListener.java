/*
 * Callback pair through which an ImageUploader reports its single final outcome.
 */
package com.minelor.trump.loading;

/**
 * Each uploader calls at most one of these, once, after its state is set to DONE.
 */
public interface ImageUploadListener {
	public void onUploadSucceeded(ImageUploader uploader);
	public void onUploadFailed(ImageUploader uploader, int errCode, String errMsg);
}
