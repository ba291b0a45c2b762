/*
 * Chooses where Logger sends each message: nowhere, to logcat, or to a file.
 */
package com.minelor.trump.manager;

public enum LogTarget 
{
    NONE,
    LOG_CAT,
    FILE;
}
