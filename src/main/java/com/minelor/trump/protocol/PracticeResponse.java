/*
 * Carries one practice id with code, msg and tag.
 */
package com.minelor.trump.protocol;

public class PracticeResponse extends BaseResponse {

    private long practiceId;

    /**
     * Also takes a tag, which the base toString prints.
     */
    public PracticeResponse(int code, String msg, int tag, long practiceId) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.practiceId = practiceId;
    }

    public long getPracticeId() {
        return practiceId;
    }

    @Override
    public String toString() {

        // For id 7, code 0, tag 1 and msg ok this gives code=0,tag=1,msg=ok,practiceId=7.
        return super.toString()
                + ",practiceId=" + String.valueOf(practiceId);
    }
}
