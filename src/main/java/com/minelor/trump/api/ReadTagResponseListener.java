/*
 * Turns a tag-list reply into a TagListResponse on the default EventBus, whatever the outcome, so
 * subscribers never handle the raw JSON. A success code yields one Tag per array entry, built from
 * its id and name. Any other code carries the server msg, and a parse failure becomes
 * INTERNAL_ERROR.
 */
package com.minelor.trump.api;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.model.Tag;
import com.minelor.trump.protocol.TagListResponse;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

class ReadTagResponseListener implements Listener<JSONObject> {
	/**
	 * Echoed in the log line and in the posted event so subscribers can match this reply to the
	 * call that queued it.
	 */
	private int requestTag;

	public ReadTagResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		// Created before the try, so a failure still posts a list rather than null, and tags
		// parsed before a failing entry stay in it.
		List<Tag> tags = new ArrayList<Tag>();
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				JSONArray tagArray = response.getJSONArray("tag");
				for (int i = 0; i < tagArray.length(); i++) {
					JSONObject obj = tagArray.getJSONObject(i);
					tags.add(new Tag(obj.getLong("id"), obj.getString("name")));
				}
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("ReadTagHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new TagListResponse(code, msg, requestTag, tags));
	}
}
