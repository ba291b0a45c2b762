package com.minelor.trump.protocol;

/**
 * Carries one user's score and total. Tag is never set, so it stays at the int default of zero.
 */
public class ScoreResponse extends BaseResponse {

    private long userId;
    private int score;
    private int total;

    public ScoreResponse(int code, String msg, long userId, int score, int total) {

        super.setCode(code);
        super.setMsg(msg);

        this.userId = userId;
        this.score = score;
        this.total = total;
    }

    public long getUserId() {
        return userId;
    }

    public int getScore() {
        return score;
    }
}
