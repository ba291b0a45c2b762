/*
 * One verify-code send for a key, timestamped in whole epoch seconds.
 */
package com.minelor.trump.manager;

class SendRecord {
	public String key;
	public long timestamp;

	public SendRecord(String key) {
		this.key = key;
		timestamp = System.currentTimeMillis() / 1000;
	}
}
