/*
 * Turns a failed resource-sync request into a CourseMapResponse on the default EventBus. The
 * response carries the request tag given by ResourceSyncHelper and no resource map. The code and
 * message come from the server's JSON body when it parses; otherwise a network-error code is used.
 */
package com.minelor.trump.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.protocol.TokenErrorEvent;
import com.minelor.trump.protocol.CourseMapResponse;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

class ResourceSyncErrorListener implements Response.ErrorListener {
    private int tag;
    
    public ResourceSyncErrorListener(int requestTag) {
        this.tag = requestTag;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        int code = 0;
        String msg = null;
        try {
            // If the body parses, its code and msg are used. If not, the raw body decoded as UTF-8
            // text becomes the message. Any exception in these steps, including a missing code or
            // msg field, yields NETWORK_ERROR with the exception's message.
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
        
        Logger.getInstance().log("ResourceSyncHelper::onErrorResponse", "code=" + code + ",msg=" + msg + ",tag=" + tag);
        // Token failures first post a TokenErrorEvent with the original code. The sync response
        // then carries USER_KICKOUT and an empty message.
        if (code == ErrorCode.INVALID_ACCESS_TOKEN.getCode() || code == ErrorCode.ACCESS_TOKEN_EXPIRED.getCode()) {
            TokenErrorEvent resp = new TokenErrorEvent(code, msg);
            EventBus.getDefault().post(resp);
            code = ErrorCode.USER_KICKOUT.getCode();
            msg = "";
        }
        CourseMapResponse resp = new CourseMapResponse(code, msg, tag, null);
        EventBus.getDefault().post(resp);
    }
}
