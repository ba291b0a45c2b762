package com.valnetra.shadows;

import com.valnetra.opuscule.AudioEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native side of com.valnetra.opuscule.AudioEngine in liboral123_jni, as a Robolectric
 * shadow listed in robolectric.properties. Hands out distinct non-zero handles; each Audio keeps its own
 * takes in its ShadowAudio, so several engines and Audios live side by side.
 */
@Implements(AudioEngine.class)
public class ShadowAudioEngine {
    private static final AtomicLong handles = new AtomicLong();

    private boolean disposed;

    @Implementation
    protected long create() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected long createNativeAudio() {
        return disposed ? 0 : handles.incrementAndGet();
    }

    @Implementation
    protected void dispose() {
        disposed = true;
    }
}
