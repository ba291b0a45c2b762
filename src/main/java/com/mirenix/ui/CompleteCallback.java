/*
 * Single-method callback interface; implementers supply onComplete, which takes no arguments.
 */
package com.mirenix.ui;

public interface CompleteCallback {
    void onComplete();
}
