package com.minelor.trump.protocol;

import java.util.Set;

public class IdSetWrapper {

    private Set<Long> ids;

    /**
     * Keeps the given set itself, not a copy.
     */
    public IdSetWrapper(Set<Long> ids) {
        this.ids = ids;
    }
}
