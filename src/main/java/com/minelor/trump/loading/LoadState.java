/*
 * Stages of PracticeLoader in order; tryFinish compares their ordinals, so the order matters.
 */
package com.minelor.trump.loading;

enum LoadState
{
    INIT,
    LOADING_INFO_FROM_DB,
    READING_PRACTICE,
    READING_INFO,
    TASK_FINISHED
}
