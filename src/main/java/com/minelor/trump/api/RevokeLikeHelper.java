/*
 * Sends a POST asking the server to revoke a user's like on a dialogue, and returns a tag that the
 * result event will carry. Both the response listener and the error listener receive the tag, the
 * user id and the dialogue id. Only the success listener touches the local like record.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RevokeLikeHelper {
    private static String tagFor(int tag) {
        return "RevokeLikeHelper" + Integer.toString(tag);
    }
    
    /**
     * Revokes the user's like on a dialogue.
     */
    public static int revokeLike(long userId, long dialogueId) {
        int requestTag = -1;
        try {
            JSONObject obj = new JSONObject();
            // Only the dialogue id goes in the body. The user id stays local and is used for the
            // like removal and the posted event.
            obj.put("id", dialogueId);
            requestTag = ModelUtils.nextRandomId();
            String url = "https://api.example/dialogue/revoke_like";
            GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST, url, obj, 
                                new RevokeLikeResponseListener(requestTag, userId, dialogueId),
                                new RevokeLikeErrorListener(requestTag, userId, dialogueId),
                                AccountManager.getInstance().getAccessToken());
            ImageManager.addRequest(request, tagFor(requestTag));
        } catch (JSONException e) {
            e.printStackTrace();
            // -1 tells the caller that no request was queued and no result event will follow.
            requestTag = -1;
        }
        return requestTag;
    }
    
}
