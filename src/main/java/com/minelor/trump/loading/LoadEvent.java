/*
 * Signals that onStep receives as each stage of PracticeLoader's work finishes.
 */
package com.minelor.trump.loading;

enum LoadEvent
{
    PRACTICE_READ,
    INFO_LOADED,
    USER_READ,
    FILE_READ
}
