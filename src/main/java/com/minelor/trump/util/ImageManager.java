package com.minelor.trump.util;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.p;
import com.android.volley.s;
import com.android.volley.toolbox.ab;
import com.android.volley.toolbox.n;

/**
 * Application level image manager
 */
public class ImageManager {
    private static s requestQueue;
    private static n imageLoader;

    /**
     * Returns instance of ImageLoader initialized with {@see s} which use
     * BitmapLruCache to cache images.
     */
	public static n getImageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }
		return imageLoader;
	}

    /**
     * Must run before getImageLoader, addRequest or cancelRequests. Until then, getImageLoader
     * throws IllegalStateException and the other two hit a null queue.
     */
    public static void init(Context context) {
        // need to use MultipartHttpStack instance as the request queue so that it supports uploading files.
        requestQueue = ab.a(context, new MultipartHttpStack());
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // One eighth of the memory class in bytes. For example, a memory class of 64 gives 1024 ×
        // 1024 × 64 / 8 = 8,388,608 bytes.
        int cacheSize = 1024 * 1024 * memClass / 8;
        imageLoader = new n(requestQueue, new BitmapLruCache(cacheSize));
    }
    
    public static void addRequest(p<?> req, Object tag) {
        if (tag != null) {
            req.a(tag);
        }
        requestQueue.a(req);
    }

    public static void cancelRequests(final Object tag) {
        requestQueue.a(tag);
    }
}
