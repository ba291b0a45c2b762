package com.minelor.trump.util;

/**
 * Time related util functions
 */
public class TimeUtils {
    // Token expire time is set @ 10 mins after
    public static long getExpiryTime() {
        // In Unix seconds, not milliseconds, 600 seconds ahead. For example, now = 1,000,000 gives
        // 1,000,600.
        return System.currentTimeMillis()/1000 + 10*60;
    }
}
