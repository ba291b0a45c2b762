/*
 * Parses a scene read reply into SceneUpdate objects and posts them in one LessonListResponse with
 * the request's tag. Every kept scene gets its id and ver. Each optional group is filled only when
 * its key is present: uid for the details, line for line and lm, pcnt for the count, and rank for
 * the rank list. One clock reading stamps all refresh times in the reply.
 */
package com.minelor.trump.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.android.volley.Response.Listener;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.model.Rank;
import com.minelor.trump.protocol.LessonListResponse;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReadSceneResponseListener implements Listener<JSONObject> {
	private int requestTag;

	public ReadSceneResponseListener(int requestTag) {
		this.requestTag = requestTag;
	}

	/**
	 * Duplicates collapse, so [3, 3, 5] gives {3, 5}; an empty array gives an empty set.
	 */
	private static Set<Long> idSet(JSONArray array) throws JSONException {
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getLong(i));
		}
		return ids;
	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		String msg = "";
		// The list starts empty, so a non-zero server code posts an empty list rather than null.
		List<SceneUpdate> scenes = new ArrayList<SceneUpdate>();
		try {
			code = response.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				JSONArray sceneArray = response.getJSONArray("scene");
				// The clock is read once, so every pcnt and rank refresh time from this reply is
				// identical.
				long now = System.currentTimeMillis();
				for (int i = 0; i < sceneArray.length(); i++) {
					JSONObject obj = sceneArray.getJSONObject(i);
					long id = obj.getLong("id");
					// Entries with an id of zero or less are dropped without any error.
					if (id <= 0) {
						continue;
					}
					// each part comes only when its flag asked for it
					SceneUpdate scene = new SceneUpdate();
					scene.setId(id);
					scene.setVer(obj.getLong("ver"));
					// Once uid is present, every key from title to role must be there as well, or
					// the whole reply fails.
					if (obj.has("uid")) {
						scene.setUserId(obj.getLong("uid"));
						scene.setTitle(obj.getString("title"));
						scene.setIntro(obj.getString("intro"));
						scene.setLevel(obj.getInt("level"));
						scene.setPubTime(obj.getLong("pub_time"));
						scene.setCover(obj.getString("cover"));
						scene.setGroupIds(idSet(obj.getJSONArray("tag")));
						scene.setMemberIds(idSet(obj.getJSONArray("role")));
					}
					if (obj.has("line")) {
						scene.setLine(obj.getString("line"));
						scene.setLm(obj.getString("lm"));
					}
					if (obj.has("pcnt")) {
						scene.setPcnt(obj.getInt("pcnt"));
						scene.setPcntRefreshTime(now);
					}
					if (obj.has("rank")) {
						List<Rank> ranks = new ArrayList<Rank>();
						JSONArray rankArray = obj.getJSONArray("rank");
						for (int j = 0; j < rankArray.length(); j++) {
							Rank rank = new Rank();
							rank.setSceneId(id);
							// Each rank gets the enclosing scene's id; only the dialogue id and
							// score come from the rank entry.
							rank.setDialogueId(rankArray.getJSONObject(j).getLong("did"));
							rank.setScore(rankArray.getJSONObject(j).getInt("score"));
							ranks.add(rank);
						}
						scene.setRanks(ranks);
						scene.setRankRefreshTime(now);
					}
					scenes.add(scene);
				}
			} else {
				msg = response.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}
		Logger.getInstance().log("ReadSceneHelper::onResponse",
				"code=" + code + ",msg=" + msg + ",tag=" + requestTag);
		EventBus.getDefault().post(new LessonListResponse(code, msg, requestTag, scenes));
	}
}
