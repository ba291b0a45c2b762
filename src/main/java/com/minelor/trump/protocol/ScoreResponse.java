package com.minelor.trump.protocol;

/**
 * Carries a submitted course's scene, role and score. Tag is never set, so it stays at the int default of zero.
 */
public class ScoreResponse extends BaseResponse {

    private long sceneId;
    private long dialogueId;
    private int score;

    public ScoreResponse(int code, String msg, long sceneId, long dialogueId, int score) {

        super.setCode(code);
        super.setMsg(msg);

        this.sceneId = sceneId;
        this.dialogueId = dialogueId;
        this.score = score;
    }

    public long getSceneId() {
        return sceneId;
    }

    public int getScore() {
        return score;
    }
}
