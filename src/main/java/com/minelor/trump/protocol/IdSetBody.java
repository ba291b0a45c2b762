package com.minelor.trump.protocol;

import java.util.Set;

public class IdSetBody {

    private Set<Long> ids;

    /**
     * Keeps the given set itself, not a copy.
     */
    public IdSetBody(Set<Long> ids) {
        this.ids = ids;
    }
}
