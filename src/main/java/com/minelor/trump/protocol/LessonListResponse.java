/*
 * Carries a list of scene updates as lessons, with code, msg and tag. The list is kept and
 * returned by reference.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ModelUtils;

import java.util.List;

public class LessonListResponse extends BaseResponse {

    private List<SceneUpdate> lessons;

    public LessonListResponse(int code, String msg, int tag, List<SceneUpdate> lessons) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.lessons = lessons;
    }

    public List<SceneUpdate> getLessons() {
        return lessons;
    }

    @Override
    public String toString() {
        // The base fields come first, then a comma and ModelUtils' description of the scene list.
        return super.toString() + "," + ModelUtils.describeScenes(lessons);
    }
}
