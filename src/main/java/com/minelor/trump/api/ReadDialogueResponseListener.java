/*
 * Parses a dialogue read reply into DialogueUpdate objects and posts them in a
 * DialogueListResponse with the request tag. An entry with a non-positive id, or one that fails
 * the detail checks, is dropped on its own. A missing key or wrong type anywhere aborts the whole
 * parse. On a server error code the posted list is empty, not null.
 */
package com.minelor.trump.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.android.volley.Response.Listener;
import com.minelor.trump.protocol.DialogueListResponse;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

class ReadDialogueResponseListener implements Listener<JSONObject> {
	private int requestTag;
	/**
	 * Flags sent with the request, deciding which fields are expected in each entry.
	 */
	private int filterFlags;
	
	public ReadDialogueResponseListener(
			int requestTag, int filterFlags) {
		this.requestTag = requestTag;
		this.filterFlags = filterFlags;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		List<DialogueUpdate> dialogueList = new ArrayList<DialogueUpdate>();
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				if (response.has("dialogue")) {
					JSONArray dialogueArray = response.getJSONArray("dialogue");
					for (int i = 0; i < dialogueArray.length(); i++) {
						JSONObject dlgObj = dialogueArray.getJSONObject(i);
						long id = dlgObj.getLong("id");
						if (id <= 0) {
							continue;
						}
						DialogueUpdate dlgUpdate = new DialogueUpdate();
						dlgUpdate.setId(id);
						// flag 0x01: full dialogue details, flag 0x04: like count
						if ((filterFlags & 0x01) == 1) {
							long userId = dlgObj.getLong("uid");
							long sceneId = dlgObj.getLong("sid");
							long pubTime = dlgObj.getLong("pub_time");
							if (userId <= 0|| sceneId <= 0 || pubTime <= 0) {
								continue;
							}
							if (!dlgObj.has("pid")) {
								continue;
							}
							Set<Long> practiceSet = new HashSet<Long>();
							JSONArray pctArray = dlgObj.getJSONArray("pid");
							for (int j = 0; j < pctArray.length(); j++) {
								long pctId = pctArray.getLong(j);
								if (pctId > 0) {
									practiceSet.add(pctId);
								}
							}
							// A zero, negative or duplicate practice id shrinks the set, which
							// drops the whole dialogue. For example, pid [5, 5, 7] gives {5, 7},
							// size 2 against length 3.
							if (practiceSet.size() != pctArray.length()) {
								continue;
							}
							dlgUpdate.setUserId(userId);
							dlgUpdate.setSceneId(sceneId);
							dlgUpdate.setPubTime(pubTime);
							dlgUpdate.setIds(practiceSet);
							if (dlgObj.has("liked")) {
								int liked = dlgObj.getInt("liked");
								if (liked != 0) {
									dlgUpdate.setFlag(true);
								}
							}
						}
						if ((filterFlags & 0x04) == 0x04) {
							if (dlgObj.has("lcnt")) {
								// The refresh time is the local clock at parse time, and it is set
								// only when lcnt is present.
								long ts = System.currentTimeMillis();
								dlgUpdate.setLcntRefreshTime(ts);
								int likeCount = dlgObj.getInt("lcnt");
								dlgUpdate.setLcnt(likeCount);
							}
						}
						dialogueList.add(dlgUpdate);
					}
				}
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			// Entries added before the failure stay in the list and are posted along with
			// INTERNAL_ERROR.
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("ReadDialogueHelper::onResponse", 
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		DialogueListResponse dialogueResponse = new DialogueListResponse(code, 
				msg, requestTag, dialogueList);
		EventBus.getDefault().post(dialogueResponse);
	}
}
