/*
 * Asks the server for an Upyun upload signature for a file described by its md5, size and media
 * type. The request body is itself signed with RequestSigner, using the access token and an expiry
 * time. The returned tag is handed to the success and error listeners so the caller can match
 * their results.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;
import com.minelor.trump.util.RequestSigner;
import com.minelor.trump.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpyunSignatureHelper {
    private static String tagFor(int requestTag) {
        return "UpyunSignatureHelper" + Integer.toString(requestTag);
    }
    
    /**
     * Sends an HTTP request for an Upyun upload signature of a file with the given md5, size and type.
     */
    public static int requestSignature(String md5, int length, MediaType type) {
        int requestTag = -1;
        try {
            // The expiry is sent as _t and is also one of the signed values, so both must come
            // from this one call.
            long expiration = TimeUtils.getExpiryTime();
            String token = AccountManager.getInstance().getAccessToken();
            String httpRoute = "/upyun/signature";
            // The signed inputs are the token, the route, md5, the size as decimal text,
            // type.toString() and the expiry as decimal text. The same token is then attached to
            // the request.
            String signature = RequestSigner.signParams(token, httpRoute, md5, String.valueOf(length), type.toString(), Long.toString(expiration));
            JSONObject param = new JSONObject();
            param.put("_s", signature);
            param.put("_t", expiration);
            param.put("md5", md5);
            param.put("size", length);
            param.put("type", type.getValue());
            requestTag = ModelUtils.nextRandomId();
            String url = "https://api.example/upyun/signature";
            GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST, url, param, new UpyunSignatureSuccessListener(requestTag), new UpyunSignatureErrorListener(requestTag), token);
            ImageManager.addRequest(request, tagFor(requestTag));
        } catch (JSONException e) {
            e.printStackTrace();
            requestTag = -1;
        }
        // -1 means building the JSON failed and nothing was queued.
        return requestTag;
    }
}
