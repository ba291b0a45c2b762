/*
 * Converts a failed revoke-like request into a RevokeLikeResultEvent that carries the request tag
 * plus the user and dialogue ids captured by RevokeLikeHelper. This lets the receiver tell which
 * like the failure belongs to. The code and message come from the server's JSON error body when it
 * parses; otherwise a network-error code is used.
 */
package com.minelor.trump.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.TokenErrorEvent;
import com.minelor.trump.protocol.RevokeLikeResultEvent;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Reports a failed revoke as a RevokeLikeResultEvent for the same user and dialogue. The local like
 * record is not touched.
 */
class RevokeLikeErrorListener implements Response.ErrorListener {
    /**
     * These fields are fixed at construction. The helper builds the matching success listener with
     * the same three values, so both outcomes report identical ids.
     */
    private int tag;
    private long userId;
    private long dialogueId;
    
    public RevokeLikeErrorListener(int requestTag, long userId, long dialogueId) {
        this.tag = requestTag;
        this.userId = userId;
        this.dialogueId = dialogueId;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        int code = 0;
        String msg = null;
        try {
            // A parsed body supplies code and msg, and an unparsed body becomes the message as
            // UTF-8 text. Any exception here, such as a missing field, falls back to NETWORK_ERROR
            // with the exception's message.
            JSONObject obj = ModelUtils.parseVolleyResponse(error.networkResponse);
            if (obj != null) {
                code = obj.getInt("code");
                msg = obj.getString("msg");
            } else {
                code = ErrorCode.NETWORK_ERROR.getCode();
                msg = new String(error.networkResponse.data, "UTF-8");
            }
        } catch (Exception e) {
            code = ErrorCode.NETWORK_ERROR.getCode();
            msg = e.getMessage();
        }
        
        Logger.getInstance().log("RevokeLikeHelper::onErrorResponse", "code=" + code + ",msg=" + msg + ",tag=" + tag);
        // Token errors first post a TokenErrorEvent with the original code. The caller then
        // receives USER_KICKOUT with an empty message.
        if (code == ErrorCode.INVALID_ACCESS_TOKEN.getCode() || code == ErrorCode.ACCESS_TOKEN_EXPIRED.getCode()) {
            TokenErrorEvent resp = new TokenErrorEvent(code, msg);
            EventBus.getDefault().post(resp);
            code = ErrorCode.USER_KICKOUT.getCode();
            msg = "";
        }
        RevokeLikeResultEvent resp = new RevokeLikeResultEvent(code, msg, tag, userId, dialogueId);
        EventBus.getDefault().post(resp);
    }
}
