package com.minelor.trump.loading;

/**
 * IDLE lasts until computeSignature succeeds. DONE is final after either success or failure.
 */
enum UploadState2 {
	IDLE, SIGNATURE, UPLOAD, DONE
}
