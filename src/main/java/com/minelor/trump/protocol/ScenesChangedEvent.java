/*
 * Carries a set of scene ids, with no code, message or tag.
 */
package com.minelor.trump.protocol;

import java.util.Set;

public class ScenesChangedEvent {

    private Set<Long> ids;

    /**
     * Keeps the given set itself, not a copy.
     */
    public ScenesChangedEvent(Set<Long> ids) {
        this.ids = ids;
    }
}
