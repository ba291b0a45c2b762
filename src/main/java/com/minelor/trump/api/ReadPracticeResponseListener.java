/*
 * Parses a practice read reply into Practice objects and posts them in a PracticeListResponse with
 * the request tag. Without flag 0x01 each Practice carries only its id. With it, uid, sid, role
 * and path must all be valid or the entry is dropped. A missing key or wrong type aborts the whole
 * parse as INTERNAL_ERROR.
 */
package com.minelor.trump.api;

import com.android.volley.Response.Listener;
import com.minelor.trump.protocol.PracticeListResponse;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.model.Practice;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ReadPracticeResponseListener implements Listener<JSONObject> {
	private int requestTag;
	private int filterFlags;
	
	public ReadPracticeResponseListener(
			int requestTag, int filterFlags) {
		this.requestTag = requestTag;
		this.filterFlags = filterFlags;
	}
	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		List<Practice> practiceList = new ArrayList<Practice>();
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				if (response.has("practice")) {
					JSONArray practiceArray = response.getJSONArray("practice");					
					for (int i = 0; i < practiceArray.length(); i++) {
						JSONObject pracObj = practiceArray.getJSONObject(i);
						long id = pracObj.getLong("id");
						// Non-positive ids are skipped silently and never reach the list.
						if (id <= 0) {
							continue;
						}
						Practice practice = new Practice();
						practice.setId(id);
						// flag 0x01: full practice details
						if ((filterFlags & 0x01) == 1) {
							long userId = pracObj.getLong("uid");
							long sceneId = pracObj.getLong("sid");
							long roleId = pracObj.getLong("role");
							String path = pracObj.getString("path");
							if (userId <= 0|| sceneId <= 0 || roleId <= 0) {
								continue;
							}
							// An empty path drops only this entry, as does a non-positive uid, sid
							// or role above.
							if (path == null || "".equals(path)) {
								continue;
							}
							practice.setSceneId(userId);
							practice.setDialogueId(sceneId);
							practice.setUserId(roleId);
							practice.setText(path);
						}
						practiceList.add(practice);
					}
				}
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			// Practices added before the failure stay in the posted list.
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("ReadPracticeHelper::onResponse", 
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		PracticeListResponse pctListResponse = new PracticeListResponse(code, 
				msg, requestTag, practiceList);
		EventBus.getDefault().post(pctListResponse);		
	}
}
