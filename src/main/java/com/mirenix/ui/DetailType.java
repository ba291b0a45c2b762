/*
 * Kinds of detail screen, passed between screens as ordinals, so their order matters.
 */
package com.mirenix.ui;

public enum DetailType {
	SCENE_ID,
	DIALOGUE_ID,
	LOCAL_COURSE_ID,
	PUSH_SCENE
}
