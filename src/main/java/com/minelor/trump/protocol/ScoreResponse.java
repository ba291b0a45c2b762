package com.minelor.trump.protocol;

/**
 * Carries a submitted course's scene, role and score. Tag is never set, so it stays at the int default of zero.
 */
public class ScoreResponse extends BaseResponse {

    private long sceneId;
    private long roleId;
    private int score;

    public ScoreResponse(int code, String msg, long sceneId, long roleId, int score) {

        super.setCode(code);
        super.setMsg(msg);

        this.sceneId = sceneId;
        this.roleId = roleId;
        this.score = score;
    }

    public long getSceneId() {
        return sceneId;
    }

    public int getScore() {
        return score;
    }
}
