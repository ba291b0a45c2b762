package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (com.umeng.update), which can't be had: the
 * latest version code the update check found, and whether it is newer than the app's own.
 */
public class UpdateResponse {
    public final int version;
    public final boolean hasUpdate;

    UpdateResponse(int version, boolean hasUpdate) {
        this.version = version;
        this.hasUpdate = hasUpdate;
    }
}
