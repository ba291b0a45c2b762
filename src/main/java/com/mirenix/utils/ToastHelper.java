/*
 * Shared toast sender that drops messages arriving too soon after the last one shown. A short
 * toast blocks further toasts for 3000 ms and a long one for 5000 ms. For example, a short toast
 * at time t makes every call before t+3000 return silently. setContext must run before any toast
 * is shown.
 */
package com.mirenix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示工具, 限制消息显示频率.
 */
public class ToastHelper
{
    private static ToastHelper instance = new ToastHelper();

    private Context context;
    private long lastToastTime;

    public ToastHelper()
    {
        // Starting at the current time lets the first toast show at once, since the check only
        // blocks times earlier than this.
        lastToastTime = System.currentTimeMillis();
    }

    public static ToastHelper getInstance()
    {
        return instance;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void showShort(String msg)
    {
        long timeNow = System.currentTimeMillis();

        if (timeNow < lastToastTime)
        {
            return;
        }

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        lastToastTime = timeNow + 3000;
    }

    public void showLong(String msg)
    {
        long timeNow = System.currentTimeMillis();

        if (timeNow < lastToastTime)
        {
            return;
        }

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        lastToastTime = timeNow + 5000;
    }
}
