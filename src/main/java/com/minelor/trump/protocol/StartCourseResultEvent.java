/*
 * Result of starting a course: the code and message go through the BaseResponse setters, and the
 * scene and dialogue ids go into this class's fields.
 */
package com.minelor.trump.protocol;

public class StartCourseResultEvent extends BaseResponse {

    private long sceneId;
    private long dialogueId;

    public StartCourseResultEvent(int code, String msg, long sceneId, long dialogueId) {

        super.setCode(code);
        super.setMsg(msg);

        this.sceneId = sceneId;
        this.dialogueId = dialogueId;
    }

    /**
     * Only the scene id has a getter; the dialogue id is read only in toString.
     */
    public long getSceneId() {
        return sceneId;
    }

    @Override
    public String toString() {

        // Prints both ids after the base fields, e.g.
        // "code=0,tag=0,msg=null,sceneId=3,dialogueId=9". Tag is never set here.
        return super.toString()
                + ",sceneId=" + String.valueOf(sceneId)
                + ",dialogueId=" + String.valueOf(dialogueId);
    }
}
