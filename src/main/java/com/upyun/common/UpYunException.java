/*
 * Checked exception carrying a numeric code and message. Callers may fill the public url, time,
 * signString and isSigned fields after construction. toString skips null strings.
 */
package com.upyun.common;

public class UpYunException extends Exception {

  public int      code;
	public String   message;
	public String   url;
	public long     time;
	public String   signString;
	public boolean  isSigned;

	/**
	 * The message is kept only in the field, so getMessage() from the superclass returns null.
	 */
	public UpYunException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "UpYunException [code=" + code + ", "
				+ (message != null ? "message=" + message + ", " : "")
				+ (url != null ? "url=" + url + ", " : "") + "time=" + time
				+ ", "
				+ (signString != null ? "signString=" + signString + ", " : "")
				+ "isSigned=" + isSigned + "]";
	}

}
