/*
 * Chooses one root folder for the app's files and builds paths to named files in fixed subfolders
 * under it. initRootPath must run first, since every path builder reads the root it sets.
 */
package com.minelor.trump.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class StorageUtil {
    private static String rootPath = "";

    public static String getRootPath() {
        return rootPath;
    }

    /**
     * Creates the audio folder when missing but not the file, so the returned path may point to a
     * file that does not exist yet.
     */
    public static String audioFile(String uid) {
        File dir = new File(getRootPath(), "audio");
        File file = new File(dir, uid);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return file.getPath();
    }

    /**
     * Uses an oral123 folder on external storage when it is mounted, and otherwise one in the
     * app's cache directory, creating it if needed.
     */
    public static void initRootPath(Context context) {
        boolean sd = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            sd = true;

        File file;
        if (sd) {
            File sdcard = Environment.getExternalStorageDirectory();
            file = new File(sdcard, "oral123");
        } else {
            file = new File(context.getCacheDir(), "oral123");
        }

        if (!file.exists())
            file.mkdirs();

        rootPath = file.getPath();
    }

    /**
     * Writes buffer.remaining() bytes from the buffer's position in its backing array, so the buffer
     * must be array-backed. Failures are thrown to the caller.
     */
    public static void writeBuffer(String file, ByteBuffer buffer) throws IOException {

        // Opening the stream replaces any existing content of the file.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
            fos.flush();
        } finally {
            // Closed in finally so the file handle is released even when the write throws.
            fos.close();
        }

    }

    /**
     * This and the following builders repeat the audioFile pattern for the record, scene, report,
     * temp and log folders.
     */
    public static String recordFile(String id) {
        File dir = new File(getRootPath(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, id).getPath();
    }

    public static String sceneFile(String id) {
        File dir = new File(getRootPath(), "scene");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, id).getPath();
    }
    public static String reportFile(String id) {
        File dir = new File(getRootPath(), "report");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, id).getPath();
    }

    public static String tempFile(String id) {
        File dir = new File(getRootPath(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, id).getPath();
    }
    public static String logFile(String id) {
        File dir = new File(getRootPath(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, id).getPath();
    }
}
