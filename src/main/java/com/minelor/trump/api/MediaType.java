/*
 * Two media kinds whose integer codes are 1 and 2.
 */
package com.minelor.trump.api;

public enum MediaType
{
    IMAGE(1),
    AUDIO(2);

    /**
     * getValue and toString both expose this code, as a number and as its decimal string.
     */
    private int value;
    private MediaType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // The upload signature signs toString() while the body sends getValue(): both give "1" or "2".
        return String.valueOf(value);
    }
}
