/*
 * Holds a native handle made from a key. add passes data to native code, and finish returns a
 * string.
 */
package com.valnetra.agent;

public class Signature {
	
	private final long nativeSignature;
	
	public Signature(String key) { 
		nativeSignature = create(key);		
	}
	
	private native long create(String key);
	
	public native void add(String data);
	
	public native String finish();
	
}
