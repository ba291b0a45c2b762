/*
 * Starts a resource sync over HTTP and lets the caller cancel it. Each call sends one POST listing
 * resource ids with their known versions. The returned tag is the one both listeners put into the
 * CourseMapResponse they post, so a caller can match the answer to its own request.
 */
package com.minelor.trump.api;

import com.android.volley.Request;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.Resource;
import com.minelor.trump.util.GzipJsonRequest;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.ModelUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceSyncHelper {
    
    /**
     * Prefixing the class name keeps these queue tags apart from the tags built by the other
     * helpers, which also use numeric ids.
     */
    private static String tagFor(int requestTag) {
        return "ResourceSyncHelper" + Integer.toString(requestTag);
    }
    
    /**
     * Sends an HTTP request to sync the given resources.
     */
    public static int syncResources(Resource... resources) {
        // Stays -1 when building the JSON fails, so -1 means no request was queued and no response
        // will be posted.
        int requestTag = -1;
        try {
            JSONArray array = new JSONArray();
            for (Resource resource : resources) {
                JSONObject obj = new JSONObject();
                assert resource.getId() > 0;
                obj.put("rid", resource.getId());
                // A null or non-positive version is left out, so the entry carries only rid. For
                // example, it becomes {"rid":4} rather than {"rid":4,"rver":0}.
                if (resource.getVer() != null && resource.getVer() > 0) {
                    obj.put("rver", resource.getVer());
                }
                array.put(obj);
            }
            requestTag = ModelUtils.nextRandomId();
            String url = "https://api.example/resource/sync";
            GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST, url, array, new ResourceSyncResponseListener(requestTag), new ResourceSyncErrorListener(requestTag), AccountManager.getInstance().getAccessToken());
            ImageManager.addRequest(request, tagFor(requestTag));
        } catch (JSONException e) {
            e.printStackTrace();
            requestTag = -1;
        }
        return requestTag;
    }
    
    public static void cancelSync(int requestTag) {
        // Rebuilds the same queue tag that syncResources used, so only the request with that
        // numeric tag is named.
        ImageManager.cancelRequests(tagFor(requestTag));
    }
    
}
