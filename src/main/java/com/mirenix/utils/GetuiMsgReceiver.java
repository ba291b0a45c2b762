/*
 * Handles push broadcasts whose "action" extra is 10001 and ignores every other action. The
 * payload is read as UTF-8 JSON. A "resource" array of rid/rver pairs becomes a list of Resource
 * objects handed to ResourceCache.syncStaleResources, and a "scene" id opens DetailActivity as a
 * push scene. Both keys may appear in one message, and resources are synced before the scene
 * opens.
 */
package com.mirenix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirenix.ui.DetailActivity;
import com.mirenix.ui.DetailType;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.model.Resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个推消息接收.
 */
public class GetuiMsgReceiver extends BroadcastReceiver
{
    private void openDetailFromPush(Context context, long sceneId)
    {
        Intent intent = new Intent(context, DetailActivity.class);
        // A receiver's context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putLong("id", sceneId);
        // The type travels as an ordinal, so DetailActivity must decode it with the same
        // DetailType order.
        bundle.putInt("type", DetailType.PUSH_SCENE.ordinal());
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();

        switch (bundle.getInt("action"))
        {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");

                if (payload == null)
                {
                    return;
                }

                try
                {
                    String msg = new String(payload, "UTF-8");
                    JSONObject jsonObject = new JSONObject(msg);

                    if (jsonObject.has("resource"))
                    {
                        List<Resource> resources = new ArrayList<Resource>();

                        JSONArray resourceJson = jsonObject.getJSONArray("resource");

                        for (int i = 0; i < resourceJson.length(); i++)
                        {
                            JSONObject entryJson = resourceJson.getJSONObject(i);
                            long rid = entryJson.getLong("rid");
                            long rver = entryJson.getLong("rver");

                            // An entry with a non-positive id or version is skipped; e.g. rid 7
                            // with rver 0 is dropped and the rest of the array is still read.
                            if ((rid <= 0) || (rver <= 0))
                            {
                                continue;
                            }

                            Resource resource = new Resource(rid);
                            resource.setVer(rver);

                            resources.add(resource);
                        }

                        // Called even when every entry was skipped, with an empty list.
                        ResourceCache.getInstance().syncStaleResources(resources);
                    }

                    if (jsonObject.has("scene"))
                    {
                        long sceneId = jsonObject.getLong("scene");
                        openDetailFromPush(context, sceneId);
                    }
                }
                catch (Exception e)
                {
                    // A missing rid or rver, or malformed JSON, throws and skips every step after
                    // the failing one for this message.
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }
}
