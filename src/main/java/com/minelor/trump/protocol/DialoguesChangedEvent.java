/*
 * Holds a set of Long ids that is kept by reference, not copied, so the sender's later changes to
 * that set stay visible here.
 */
package com.minelor.trump.protocol;

import java.util.Set;

public class DialoguesChangedEvent {

    private Set<Long> ids;

    public DialoguesChangedEvent(Set<Long> ids) {
        this.ids = ids;
    }

    /**
     * Returns the stored set itself, so changes made through it affect this container.
     */
    public Set<Long> getIds() {
        return ids;
    }
}
