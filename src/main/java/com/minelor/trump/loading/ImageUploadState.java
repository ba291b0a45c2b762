/*
 * Stages an image uploader can be in, with DONE as the end state.
 */
package com.minelor.trump.loading;

/**
 * IDLE lasts until start succeeds. DONE is final after either success or failure.
 */
enum ImageUploadState {
	IDLE, SIGNATURE, UPLOAD, DONE
}
