/*
 * Stages of a ResourceSyncer run; finishIfComplete relies on this declaration order.
 */
package com.minelor.trump.loading;

public enum SyncState {
	INIT, SYNCING_RESOURCE, UPDATING_RESOURCE, RESOURCE_READY
}
