/*
 * Posted for MyCourseFragment; each run makes one refreshIfLoaded attempt and either asks the
 * owner to schedule another refresh or ends the polling.
 */
package com.mirenix.ui;

/**
 * Polls the owner until refreshIfLoaded succeeds, then cancels further refreshes.
 */
class CourseRefreshRunnable implements Runnable {
    final MyCourseFragment owner;

    CourseRefreshRunnable(MyCourseFragment owner) {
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
