/*
 * Finds the engine folder anew on each getDirectory call and reads the root from StorageUtil every
 * time, so a root set later applies to the next call.
 */
package com.minelor.trump.util;

import android.content.Context;

import com.minelor.trump.manager.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * The speech engine's own folder: "engine" under the storage root, or under the app's files folder
 * while the root is not set yet.
 */
public class StorageDirectory {
    private final Context context;

    public StorageDirectory(Context context) {
        this.context = context;
    }

    /**
     * Creates the folder when missing; throws when it can't be created or written.
     */
    public File getDirectory() throws IOException {
        String root = StorageUtil.getRootPath();
        File dir = new File(root.length() > 0 ? new File(root) : context.getFilesDir(), "engine");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Also checked for a folder that already existed, so an unwritable folder fails here
        // rather than at the first write.
        if (!dir.canWrite()) {
            throw new IOException("cannot write " + dir);
        }
        return dir;
    }
}
