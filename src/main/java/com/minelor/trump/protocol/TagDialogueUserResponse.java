/*
 * Groups three Long-keyed maps in one reply: tags, dialogue updates and users. They are stored and
 * returned by reference, and because toString is inherited, logging shows only code, tag and msg.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;

import java.util.Map;

public class TagDialogueUserResponse extends BaseResponse {

    private Map<Long, Tag> tags;
    private Map<Long, DialogueUpdate> dialogues;
    private Map<Long, User> users;

    /**
     * Takes no tag, so the tag stays at the int default of zero unless setTag is called later.
     */
    public TagDialogueUserResponse(int code, String msg,
                                   Map<Long, Tag> tags,
                                   Map<Long, DialogueUpdate> dialogues, Map<Long,User> users) {

        super.setCode(code);
        super.setMsg(msg);

        this.tags = tags;
        this.dialogues = dialogues;
        this.users = users;
    }

    public Map<Long, Tag> getTags() {
        return tags;
    }

    public Map<Long, DialogueUpdate> getDialogues() {
        return dialogues;
    }

    public Map<Long, User> getUsers() {
        return users;
    }
}
