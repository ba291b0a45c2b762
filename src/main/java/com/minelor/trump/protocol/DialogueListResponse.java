/*
 * Carries a list of dialogue updates with code, msg and tag. The list is kept and returned by
 * reference.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.util.ModelUtils;

import java.util.List;

public class DialogueListResponse extends BaseResponse {

    private List<DialogueUpdate> dialogues;

    public DialogueListResponse(int code, String msg, int tag, List<DialogueUpdate> dialogues) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.dialogues = dialogues;
    }

    public List<DialogueUpdate> getDialogues() {
        return dialogues;
    }

    @Override
    public String toString() {
        // The base part comes first, for example code=0,tag=2,msg=ok, then a comma and the
        // ModelUtils description of the list.
        return super.toString() + "," + ModelUtils.describeDialogues(dialogues);
    }
}
