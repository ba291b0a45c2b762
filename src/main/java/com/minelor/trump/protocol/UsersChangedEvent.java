/*
 * Carries a set of user ids, with no code, message or tag.
 */
package com.minelor.trump.protocol;

import java.util.Set;

public class UsersChangedEvent {

    private Set<Long> ids;

    /**
     * Keeps the given set itself, not a copy.
     */
    public UsersChangedEvent(Set<Long> ids) {
        this.ids = ids;
    }
}
