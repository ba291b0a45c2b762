/*
 * AudioUploader's steps in request order; each reply handler accepts only its own step.
 */
package com.minelor.trump.loading;

enum  UploadState {
    IDLE,
    SIGNATURE,
    UPLOAD,
    CREATE_PRACTICE,
    CREATE_DIALOGUE,
    DONE,
}
