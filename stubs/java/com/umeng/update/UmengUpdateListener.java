package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateListener (com.umeng.update), which can't be had.
 * Status: 0 a newer version exists, 1 up to date, 3 time out.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
