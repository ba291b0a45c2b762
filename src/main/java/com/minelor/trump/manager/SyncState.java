/*
 * Stages of ResourceCache loading, from login through the database load and two syncs.
 */
package com.minelor.trump.manager;

enum SyncState 
{
    INIT,
    LOADING_RESOURCE_FROM_DB,
    SYNCING_RECOMMENDED_HOT_RESOURCE,
    SYNCING_HOT_RESOURCE,
    SYNC_RESOURCE_DONE;
}
