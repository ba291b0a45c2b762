/*
 * Carries a single int rank with code, msg and tag.
 */
package com.minelor.trump.protocol;

public class RankOnlyResponse extends BaseResponse {

    private int rank;

    public RankOnlyResponse(int code, String msg, int tag, int rank) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public String toString() {

        // For rank 12, code 0, tag 2 and msg ok this prints code=0,tag=2,msg=ok,rank=12.
        return super.toString()
                + ",rank=" + String.valueOf(rank);
    }

}
