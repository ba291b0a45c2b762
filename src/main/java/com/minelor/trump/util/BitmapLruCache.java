/*
 * Adapts the support LruCache to Volley's ImageLoader cache interface, keyed by image URL.
 */
package com.minelor.trump.util;

import android.graphics.Bitmap;

import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * 图片LRU缓存
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements
        ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    	put(url, bitmap);
    }

    // Returns the size in bytes of the bitmap
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // The maxSize is therefore a byte budget. For example, a 100x50 bitmap with 400 row bytes
        // weighs 400 * 50 = 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
