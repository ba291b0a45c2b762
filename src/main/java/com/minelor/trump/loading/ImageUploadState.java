package com.minelor.trump.loading;

/**
 * IDLE lasts until computeSignature succeeds. DONE is final after either success or failure.
 */
enum ImageUploadState {
	IDLE, SIGNATURE, UPLOAD, DONE
}
