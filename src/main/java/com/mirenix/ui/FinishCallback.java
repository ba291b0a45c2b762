/*
 * Single-method callback interface; implementers supply onFinish, which takes no arguments.
 */
package com.mirenix.ui;

public interface FinishCallback {
    void onFinish();
}
