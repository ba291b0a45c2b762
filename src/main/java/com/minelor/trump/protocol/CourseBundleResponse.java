/*
 * Gathers a course view into one reply: course mergers, tags, lessons, dialogues, users and local
 * courses, each map keyed by a Long id. The constructor stores the six maps as given, and each
 * getter returns that same reference, so changes made through either side are shared. There is no
 * toString override, so logging prints only code, tag and msg and none of the maps.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;

import java.util.Map;

public class CourseBundleResponse extends BaseResponse {

    private Map<Long, Tag> tags;
    private Map<Long, SceneUpdate> lessons;
    private Map<Long, DialogueUpdate> dialogues;
    private Map<Long, ResourceMerger> courses;
    private Map<Long, User> users;

    private Map<Long, LocalCourse> localCourses;

    /**
     * Takes no tag, so tag stays at the int default of zero unless setTag is called later; the
     * maps are stored without any null check.
     */
    public CourseBundleResponse(int code, String msg,
                                Map<Long, ResourceMerger> courses, Map<Long, Tag> tags,
                                Map<Long, SceneUpdate> lessons,
                                Map<Long, DialogueUpdate> dialogues, Map<Long,User> users,
                                Map<Long, LocalCourse> localCourses) {

        super.setCode(code);
        super.setMsg(msg);

        this.courses = courses;

        this.tags = tags;

        this.lessons = lessons;
        this.dialogues = dialogues;

        this.users = users;

        this.localCourses = localCourses;
    }

    public Map<Long, Tag> getTags() {
        return tags;
    }

    public Map<Long, SceneUpdate> getLessons() {
        return lessons;
    }

    public Map<Long, DialogueUpdate> getDialogues() {
        return dialogues;
    }

    public Map<Long, User> getUsers() {
        return users;
    }

    public Map<Long, ResourceMerger> getCourses() {
        return courses;
    }

    public Map<Long, LocalCourse> getLocalCourses() {
        return localCourses;
    }
}
