package com.mirenix.ui;

/**
 * Polls the owner until refreshIfLoaded succeeds, then cancels further refreshes.
 */
class DrawerStateRunnable implements Runnable {
    final MyCourseFragment owner;

    DrawerStateRunnable(MyCourseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.refreshIfLoaded()) {
            owner.scheduleRefresh();
        } else {
            owner.cancelRefresh();
        }
    }
}
