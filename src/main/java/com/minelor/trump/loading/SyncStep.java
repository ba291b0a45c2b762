/*
 * Reply kinds passed to advance, one per ResourceSyncer reply handler.
 */
package com.minelor.trump.loading;

public enum SyncStep {
	RESOURCE_SYNCED, DIALOGUE_UPDATED, SCENE_UPDATED, USER_UPDATED, TAG_UPDATED
}
