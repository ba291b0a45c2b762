/*
 * Shows at most one tip popup at a time and remembers in preferences which tips the user has
 * already seen. showTip skips a tip once markTipShown has stored its key, and it replaces any
 * popup still open. showTip sets popup and currentTip together and dismissPopup clears them
 * together. dismissTips closes the popup only when its current type is among those passed.
 */
package com.mirenix.utils;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 提示管理器.
 */
public class TipPopupManager
{
    private static TipPopupManager instance = new TipPopupManager();

    private PopupWindow popup;
    private TipType currentTip;

    public static TipPopupManager getInstance()
    {
        return instance;
    }

    public void showTip(View layout, View anchor, int x, int y, TipType type)
    {
        if (isTipShown(type))
        {
            return;
        }

        if (popup != null)
        {
            popup.dismiss();
        }

        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(false);
        // The x and y offsets are in pixels from the anchor's bottom-left corner.
        popup.showAsDropDown(anchor, x, y);

        currentTip = type;
    }

    /**
     * Returns early when the flag is already true, so no second commit is made.
     */
    public void markTipShown(TipType type)
    {
        if (isTipShown(type))
        {
            return;
        }

        PreferencesHelper.getInstance().putBoolean(type.toString(), true);
    }

    public void dismissTips(TipType... tips)
    {
        if ((popup != null) && (currentTip != null))
        {
            for (TipType type : tips)
            {
                if (type == currentTip)
                {
                    dismissPopup();
                }
            }
        }
    }

    public void dismissPopup()
    {
        if (popup != null)
        {
            popup.dismiss();
            popup = null;
            currentTip = null;
        }
    }

    /**
     * "Shown" means stored in preferences, while isTipShowing asks whether this type's popup is on
     * screen right now.
     */
    public boolean isTipShown(TipType tipType)
    {
        return PreferencesHelper.getInstance().getBoolean(tipType.toString(), false);
    }

    public boolean isTipShowing(TipType tipType)
    {
        return (currentTip == tipType) && (popup != null) && (popup.isShowing());
    }
}
