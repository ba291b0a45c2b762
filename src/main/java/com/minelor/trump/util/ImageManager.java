package com.minelor.trump.util;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.ImageLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Application level image manager
 */
public class ImageManager {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /**
     * Returns instance of ImageLoader initialized with {@see RequestQueue} which use
     * BitmapLruCache to cache images.
     */
	public static ImageLoader getImageLoader() {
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
        // The system property oral123.base_url (e.g. http://127.0.0.1:8080), when set, takes the place
        // of the scheme and host of every URL the stack opens; unset, the code's own hosts stay.
        final String baseUrl = System.getProperty("oral123.base_url");
        requestQueue = Volley.newRequestQueue(context, baseUrl == null ? new MultipartHttpStack() : new MultipartHttpStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                return super.createConnection(new URL(url.toString().replaceFirst("^https?://[^/]+", baseUrl)));
            }
        });
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // One eighth of the memory class in bytes. For example, a memory class of 64 gives 1024 ×
        // 1024 × 64 / 8 = 8,388,608 bytes.
        int cacheSize = 1024 * 1024 * memClass / 8;
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(cacheSize));
    }
    
    public static void addRequest(Request<?> req, Object tag) {
        if (tag != null) {
            req.setTag(tag);
        }
        requestQueue.add(req);
    }

    public static void cancelRequests(final Object tag) {
        requestQueue.cancelAll(tag);
    }
}
