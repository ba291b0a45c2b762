/*
 * Polls the custom scroll view's Y offset. While the offset differs from the stored value, it
 * stores the new value and re-sends itself after 5 ms. Every message passes the current Y to the
 * view's listener, so polling ends after one final notification with an unchanged Y.
 */
package com.mirenix.ui;

import android.os.Handler;
import android.os.Message;

class ScrollPositionHandler extends Handler {
    final MyScrollView scrollView;

    ScrollPositionHandler(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        // 缓存Y值
        int scrollY = scrollView.getScrollY();

        // 如果发生了滚动，则继续循环
        if (scrollView.lastScrollY != scrollY) {
            scrollView.lastScrollY = scrollY;
            scrollView.scrollHandler.sendMessageDelayed(scrollView.scrollHandler.obtainMessage(), 5);
        }

        // 通知监听器
        if (scrollView.scrollListener != null) {
            scrollView.scrollListener.onScrollChanged(scrollY);
        }
    }

}
