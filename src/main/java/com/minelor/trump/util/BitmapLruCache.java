package com.minelor.trump.util;

import android.graphics.Bitmap;

import com.android.volley.toolbox.s;

/**
 * 图片LRU缓存
 */
public class BitmapLruCache extends android.support.v4.c.f<String, Bitmap> implements
        s {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap a(String url) {
    	Bitmap b = a((Object) url);
        return b;
    }

    @Override
    public void a(String url, Bitmap bitmap) {
    	a((Object) url, (Object) bitmap);
    }

    // Returns the size in bytes of the bitmap
    @Override
    protected int b(String key, Bitmap bitmap) {
        // Entries are sized in bytes, so maxSize is a byte budget. For example, a 100x100
        // ARGB_8888 bitmap counts 400 × 100 = 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
