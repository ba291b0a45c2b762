/*
 * Carries a list of tags with code, msg and tag. The int tag field and the tag list are unrelated
 * values.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.Tag;
import com.minelor.trump.util.ModelUtils;

import java.util.List;

public class TagListResponse extends BaseResponse {

    private List<Tag> tags;

    public TagListResponse(int code, String msg, int tag, List<Tag> tags) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.tags = tags;
    }

    public List<Tag> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        // The base fields come first, then a comma and ModelUtils' description of the tag list.
        return super.toString() + "," + ModelUtils.describeTags(tags);
    }
}
