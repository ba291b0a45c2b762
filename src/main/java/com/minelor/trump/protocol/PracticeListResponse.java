/*
 * Carries a list of practices with code, msg and tag. The list is stored and returned by
 * reference, without a copy.
 */
package com.minelor.trump.protocol;

import com.minelor.trump.model.Practice;
import com.minelor.trump.util.ModelUtils;

import java.util.List;

public class PracticeListResponse extends BaseResponse {

    private List<Practice> practices;

    public PracticeListResponse(int code, String msg, int tag, List<Practice> practices) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.practices = practices;
    }

    public List<Practice> getPractices() {
        return practices;
    }

    @Override
    public String toString() {
        // The base fields come first, for example code=0,tag=4,msg=ok, then a comma and
        // ModelUtils' practice description.
        return super.toString()
                + "," + ModelUtils.describePractices(practices);
    }
}
