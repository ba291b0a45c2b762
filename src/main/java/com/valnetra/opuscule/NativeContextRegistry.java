package com.valnetra.opuscule;

import android.content.Context;

public class NativeContextRegistry {
	static {
		// Runs once, when this class is initialised; AudioEngine loads the library too.
		System.loadLibrary("oral123_jni");
	};
	
	public native void register(Context context);
	public native void unRegister();
	
}
