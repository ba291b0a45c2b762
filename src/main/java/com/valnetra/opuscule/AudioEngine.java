package com.valnetra.opuscule;

public class AudioEngine {
	static {
		// An engine may be made before NativeContextRegistry is; its native calls need the library.
		System.loadLibrary("oral123_jni");
	}
	
	private final long nativeAudioEngine;
	
	public AudioEngine() {
		nativeAudioEngine = create();
	}
	
	private native long create();
	
	private native long createNativeAudio();
	
	public native void dispose();
	
	/**
	 * Each call wraps a fresh native handle; the engine keeps no reference.
	 */
	public Audio createAudio() {
		return new Audio(createNativeAudio());
	}
	
}
