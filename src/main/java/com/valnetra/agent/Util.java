/*
 * Declares one static native method that takes and returns a string.
 */
package com.valnetra.agent;

public class Util {

	public static native String saltPassword(String password);

}
