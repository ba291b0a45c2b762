/*
 * Keeps one NativeContextRegistry behind an eagerly created singleton, built when the class loads,
 * and passes contexts to it through register().
 */
package com.minelor.trump.util;

import android.content.Context;

import com.valnetra.opuscule.NativeContextRegistry;

public class NativeContextHolder {
    
    private static NativeContextHolder instance = new NativeContextHolder();
    private NativeContextRegistry registry = null;
    
    private NativeContextHolder() {
        registry = new NativeContextRegistry();
    }

    public static NativeContextHolder getInstance() {
        return instance;
    }
    
    public void register(Context context) {
        registry.register(context);
    }

}
