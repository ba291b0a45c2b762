/*
 * Receives an AudioUploader's outcome: success, or an error code and message.
 */
package com.minelor.trump.loading;

public interface UploadListener {
    void onUploadFinished(AudioUploader caller);
    void onUploadFailed(AudioUploader caller, int ec, String msg);
}
