/*
 * Reports a loaded scene: the code and message go through the BaseResponse setters, and getSceneId
 * returns the id given.
 */
package com.minelor.trump.protocol;

/**
 * Holds code, message and scene id. Tag stays at zero.
 */
public class SceneLoadedEvent extends BaseResponse {

    private long sceneId;

    public SceneLoadedEvent(int code, String msg, long sceneId) {

        super.setCode(code);
        super.setMsg(msg);

        this.sceneId = sceneId;
    }

    public long getSceneId() {
        return sceneId;
    }
}
