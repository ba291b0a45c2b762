/*
 * Parses a successful resource-sync reply into ResourceMerger objects and posts them in a
 * CourseMapResponse with the request's tag. Each resource entry becomes a ResourceUpdate holding
 * its id, version and reset flag, paired with its items as ItemUpdate objects keyed by item id.
 * Error codes from the server are passed through with their message and an empty map.
 */
package com.minelor.trump.api;

import com.android.volley.Response;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.scene.ItemUpdate;
import com.minelor.trump.scene.ResourceMerger;
import com.minelor.trump.scene.ResourceUpdate;
import com.minelor.trump.protocol.CourseMapResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ResourceSyncResponseListener implements Response.Listener<JSONObject> {
    private int tag;
    
    public ResourceSyncResponseListener(int requestTag) {
        this.tag = requestTag;
    }
    
    @Override
    public void onResponse(JSONObject response) {
        int code = 0;
        String msg = "";
        // The map is created before parsing, so the posted map is never null. After a mid-parse
        // exception it still holds the resources completed before the failure.
        Map<Long, ResourceMerger> map = new HashMap<Long, ResourceMerger>();
        
        try {
            code = response.getInt("code");
            if (code == ErrorCode.NO_ERROR.getCode()) {    
                if (response.has("resource")) {
                    JSONArray resources = response.getJSONArray("resource");
                    for (int i = 0; i < resources.length(); i++) {
                        JSONObject resource = resources.getJSONObject(i);
                        // rid and rver are required, and a missing one throws, turning the whole
                        // reply into INTERNAL_ERROR. Entries whose rid or rver is not positive are
                        // skipped silently.
                        long rid = resource.getLong("rid");
                        long rver = resource.getLong("rver");
                        if (rid > 0 && rver > 0) {
                            ResourceUpdate update = new ResourceUpdate();
                            update.setId(rid);
                            update.setVer(rver);
                            // Any non-zero reset sets the flag. An absent or zero reset leaves the
                            // flag unset.
                            if (resource.has("reset")) {
                                int reset = resource.getInt("reset");
                                if (reset != 0) {
                                    update.setFlag(true);
                                }
                            }
                            
                            HashMap<Long, ItemUpdate> itemMap = new HashMap<Long, ItemUpdate>();
                            if (resource.has("item")) {
                                JSONArray items = resource.getJSONArray("item");
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject item = items.getJSONObject(j);
                                    // Example: {"iid":7,"did":42,"del":1} with no dver gives item
                                    // 7 pointing at data 42, flagged deleted, with no data version
                                    // set. An iid or did of 0 drops the item.
                                    long iid = item.getLong("iid");
                                    long did = item.getLong("did");
                                    if (iid > 0 && did > 0) {
                                        ItemUpdate itemUpdate = new ItemUpdate();
                                        itemUpdate.setResourceId(rid);
                                        itemUpdate.setItemId(iid);
                                        itemUpdate.setDataId(did);
                                        if (item.has("dver")) {
                                            long dver = item.getLong("dver");
                                            if (dver > 0) {
                                                itemUpdate.setDataVer(dver);
                                            }
                                        }
                                        if (item.has("del")) {
                                            int del = item.getInt("del");
                                            if (del != 0) {
                                                itemUpdate.setFlag(true);
                                            }
                                        }
                                        itemMap.put(itemUpdate.getItemId(), itemUpdate);
                                    }
                                }
                            }
                            map.put(update.getId(), new ResourceMerger(update, itemMap));
                        }
                    }
                }
            } else {
                // msg is read only on non-success codes. A reply without msg falls into the catch
                // below.
                msg = response.getString("msg");
            }
        } catch (Exception e) {
            code = ErrorCode.INTERNAL_ERROR.getCode();
            msg = e.getMessage();
        }
        
        Logger.getInstance().log("ResourceSyncHelper::onResponse", "code=" + code + ",msg=" + msg + ",tag=" + tag);
        CourseMapResponse resp = new CourseMapResponse(code, msg, tag, map);
        EventBus.getDefault().post(resp);
    }
}
