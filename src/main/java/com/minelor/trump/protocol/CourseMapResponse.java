/*
 * Wraps a Long-keyed map of course mergers with code, msg and tag. The map is kept by reference,
 * and the inherited toString does not print it.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.scene.ResourceMerger;

import java.util.Map;

public class CourseMapResponse extends BaseResponse {

    private Map<Long, ResourceMerger> courses;

    public CourseMapResponse(int code, String msg, int tag, Map<Long, ResourceMerger> mergers) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.courses = mergers;
    }

    public Map<Long, ResourceMerger> getCourses() {
        return courses;
    }
}
