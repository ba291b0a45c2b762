/*
 * Carries only a scene id and does not extend BaseResponse, so it has no code, message or tag.
 */
package com.minelor.trump.protocol;

/**
 * The scene id is set once in the constructor. No setter exists.
 */
public class SceneRefreshedEvent {

    private long sceneId;

    public SceneRefreshedEvent(long sceneId) {
        this.sceneId = sceneId;
    }

    public long getSceneId() {
        return sceneId;
    }

}
