/*
 * Eagerly created singleton over the private "oral123" preferences file. init must run before
 * getBoolean or putBoolean, since both use the preferences field it sets. putBoolean writes with
 * commit, so the value is on disk when it returns.
 */
package com.mirenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.sdk.PushManager;

public class PreferencesHelper
{
    private static PreferencesHelper instance = new PreferencesHelper();

    private SharedPreferences preferences;

    public static PreferencesHelper getInstance()
    {
        return instance;
    }

    public Boolean getBoolean(String key, Boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    public void init(Context context)
    {
        preferences = context.getSharedPreferences("oral123", Context.MODE_PRIVATE);

        // Runs only when PushOn was never stored, so push is turned on at first launch and any
        // value saved later is left alone on later starts.
        if (! preferences.contains("PushOn"))
        {
            putBoolean("PushOn", true);
            PushManager.getInstance().turnOnPush(context);
        }
    }

    public void putBoolean(String key, Boolean value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
