/*
 * Throttles verification-code sends. Each send the create helper accepts adds a timestamped
 * SendRecord, and requestVerifyCode checks the recent records before sending; checking a code is
 * passed straight through.
 */
package com.minelor.trump.manager;

import android.content.Context;

import com.minelor.trump.api.CreateVCodeHelper;
import com.minelor.trump.api.VerifyVCodeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VerifyCodeLimiter {
	private static VerifyCodeLimiter instance = new VerifyCodeLimiter();
	private List<SendRecord> attempts = new ArrayList<SendRecord>();

	/**
	 * Counts unexpired sends for this key and prunes as it goes: records for this key expire after
	 * 10 minutes, and records for other keys after an hour.
	 */
	private int countRecentAttempts(String key) {
		long curTime = System.currentTimeMillis() / 1000;
		Iterator<SendRecord> ir = attempts.iterator();
		int count = 0;
		while (ir.hasNext()) {
			SendRecord record = ir.next();
			if (record.key.equals(key)) {
				if (record.timestamp + 60 * 10 < curTime) {
					ir.remove();
					continue;
				}
				count++;
			} else {
				if (record.timestamp + 60 * 60 < curTime) {
					ir.remove();
				}
			}
		}
		return count;
	}

	public static VerifyCodeLimiter getInstance() {
		return instance;
	}

	private int checkLimit(String key, VerifyCodeType vt) {
		int count = countRecentAttempts(key);
		int ret = 0;
		// Runs after pruning: 10 live records across all keys gives -3, and otherwise 3 for this
		// key gives -2. For example, with sends at 0 s, 100 s and 200 s, a call at 300 s gets -2,
		// while one at 601 s sees only two sends and may send.
		if (attempts.size() >= 10) {
			ret = -3;
		} else if (count >= 3) {
			ret = -2;
		}
		return ret;
	}

	public int requestVerifyCode(String key, VerifyCodeType vt) {
		// Limit errors return without calling the helper, and only a positive helper result is
		// recorded.
		int ret = checkLimit(key, vt);
		if (ret == 0) {
			ret = CreateVCodeHelper.create(key, vt);
			if (ret > 0) {
				attempts.add(new SendRecord(key));
			}
		}
		return ret;
	}

	public int verifyCode(String key, VerifyCodeType vt, String verifyCode) {
		return VerifyVCodeHelper.verifyVCode(key, vt, verifyCode);
	}

	public void register(Context ctx) {
	}
}
