/*
 * When run, requests a new layout pass of the horizontal list view.
 */
package com.mirenix.ui;

class ViewLayoutRunnable implements Runnable {
    final MyHorizontialListView view;

    ViewLayoutRunnable(MyHorizontialListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
