package com.valnetra.shadows;

import android.content.Context;

import com.valnetra.opuscule.NativeContextRegistry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of com.valnetra.opuscule.NativeContextRegistry in liboral123_jni, as a
 * Robolectric shadow listed in robolectric.properties (which also makes the class's
 * System.loadLibrary("oral123_jni") a no-op). Keeps the registered context until unRegister.
 */
@Implements(NativeContextRegistry.class)
public class ShadowNativeContextRegistry {
    private Context context;

    @Implementation
    protected void register(Context context) {
        this.context = context.getApplicationContext();
    }

    @Implementation
    protected void unRegister() {
        context = null;
    }
}
