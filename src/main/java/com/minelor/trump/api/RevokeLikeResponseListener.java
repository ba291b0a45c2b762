/*
 * Handles the server's reply to a revoke-like request. On success it deletes the matching local
 * like through DaoOperations, and in all cases it then posts a RevokeLikeResultEvent with the
 * request tag and both ids.
 */
package com.minelor.trump.api;

import com.android.volley.Response;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.RevokeLikeResultEvent;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Removes the stored like only when the server reports NO_ERROR. Posts a RevokeLikeResultEvent in
 * every case.
 */
class RevokeLikeResponseListener implements Response.Listener<JSONObject> {
    private int tag;
    private long userId;
    private long dialogueId;
    
    public RevokeLikeResponseListener(int requestTag, long userId, long dialogueId) {
        this.tag = requestTag;
        this.userId = userId;
        this.dialogueId = dialogueId;
    }
    
    @Override
    public void onResponse(JSONObject response) {
        int code = 0;
        String msg = "";
        try {
            // A missing code, a missing msg on failure, or an exception from removeLike all become
            // INTERNAL_ERROR. In the last case the event reports INTERNAL_ERROR even though the
            // server answered NO_ERROR.
            code = response.getInt("code");
            if (code == ErrorCode.NO_ERROR.getCode()) {
                DaoOperations.removeLike(DatabaseManager.getInstance().getDaoSession(), userId, dialogueId);
            } else {
                msg = response.getString("msg");
            }
        } catch (Exception e) {
            code = ErrorCode.INTERNAL_ERROR.getCode();
            msg = e.getMessage();
        }
        
        Logger.getInstance().log("RevokeLikeHelper::onResponse", "code=" + code + ",msg=" + msg + ",tag=" + tag);
        RevokeLikeResultEvent resp = new RevokeLikeResultEvent(code, msg, tag, userId, dialogueId);
        EventBus.getDefault().post(resp);
    }
}
