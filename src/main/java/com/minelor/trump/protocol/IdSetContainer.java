package com.minelor.trump.protocol;

import java.util.Set;

public class IdSetContainer {

    private Set<Long> ids;

    public IdSetContainer(Set<Long> ids) {
        this.ids = ids;
    }

    /**
     * Returns the stored set itself, so changes made through it affect this container.
     */
    public Set<Long> getIds() {
        return ids;
    }
}
