/*
 * Display helpers: screen width in pixels, dp-to-pixel conversion, a user's display name cut to a
 * length, and an unconstrained measure of a view.
 */
package com.mirenix.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirenix.ui.R;
import com.minelor.trump.model.User;

/**
 * 界面工具.
 */
public class UiUtils
{
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dipValue)
    {
        float scale = context.getResources()
                             .getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to nearest; e.g. 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5 px.
        return (int) (dipValue * scale + 0.5F);
    }

    /**
     * A null user gives "". A non-empty name is used as is, and otherwise the format_user string
     * with the user id is used; either result goes through ellipsize.
     */
    public static String getDisplayName(Context context, User accountInfo, int limit)
    {
        String disp = "";

        if (accountInfo != null)
        {
            if ((accountInfo.getName() != null) && (! "".equals(accountInfo.getName())))
            {
                disp = ellipsize(accountInfo.getName(), limit);
            }
            else
            {
                disp = ellipsize(String.format(context.getString(R.string.format_user),
                        accountInfo.getId()), limit);
            }
        }

        return disp;
    }

    /**
     * Weight is bytes per character in the default charset, by integer division. A weight of 2 or
     * more halves the limit, and otherwise the limit scales by characters over bytes. For example,
     * "abcdefghijkl" with limit 10 has weight 1, keeps limit 10 and becomes "abcdefg...". "你好世界"
     * is 12 UTF-8 bytes over 4 characters, weight 3, so the limit of 10 becomes 5 and it passes
     * unchanged.
     */
    public static String ellipsize(String name, int limit)
    {
        int length = name.length();
        int size = name.getBytes().length;
        int weight = size / length;

        if (weight >= 2)
        {
            limit /= 2;
        }
        else
        {
            limit = limit * length / size;
        }

        if (name.length() > limit)
        {
            name = name.substring(0, limit - 3) + "...";
        }

        return name;
    }

    /**
     * Measures with UNSPECIFIED specs so the view's measured width and height give its natural
     * size, readable before it is laid out.
     */
    public static void measureView(View view)
    {
        if (view == null)
        {
            return;
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
    }
}
