/*
 * Carries an int rank and a boolean ranking flag, alongside code, msg and tag.
 */
package com.minelor.trump.protocol;

public class RankResponse extends BaseResponse {

    private int rank;
    private boolean ranking;

    public RankResponse(int code, String msg, int tag, int rank, boolean ranking) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.rank = rank;
        this.ranking = ranking;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Boolean getter named getRanking rather than isRanking; it returns the flag exactly as the
     * constructor stored it.
     */
    public boolean getRanking() {
        return ranking;
    }

    @Override
    public String toString() {

        // For rank 3, ranking true and base code=0,tag=1,msg=ok this gives
        // code=0,tag=1,msg=ok,rank=3,ranking=true.
        return super.toString()
                + ",rank=" + String.valueOf(rank)
                + ",ranking=" + String.valueOf(ranking);
    }
}
