/*
 * Success callback for like requests. A server code of NO_ERROR records the like locally through
 * DaoOperations.addLike, which stores a Like row and adds one to the count. Any other code keeps
 * the server's msg. Missing fields or a database exception become INTERNAL_ERROR with the
 * exception message. Each response posts one LikeResultEvent with the request's tag.
 */
package com.minelor.trump.api;

import org.json.JSONObject;

import com.android.volley.Response;
import com.minelor.trump.protocol.LikeResultEvent;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.Logger;
import com.minelor.trump.model.DaoSession;
import com.minelor.trump.util.ErrorCode;

class LikeResponseListener implements Response.Listener<JSONObject> {
	private long userId;
	private long dialogueId;
	private int tag;

	public LikeResponseListener(int tag, long userId, long dialogueId) {
		this.tag = tag;
		this.userId = userId;
		this.dialogueId = dialogueId;
	}

	@Override
	public void onResponse(JSONObject data) {
		int code = ErrorCode.INTERNAL_ERROR.getCode();
		String msg = "";
		try {
			code = data.getInt("code");
			if (code == ErrorCode.NO_ERROR.getCode()) {
				DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
				DaoOperations.addLike(daoSession, userId, dialogueId);
			} else {
				msg = data.getString("msg");
			}
		} catch (Exception e) {
			code = ErrorCode.INTERNAL_ERROR.getCode();
			msg = e.getMessage();
		}

		Logger.getInstance().log("LikeHelper::onResponse", "code=" + code + ",msg=" + msg + ",tag=" + tag);

		LikeResultEvent resp = new LikeResultEvent(code, msg, tag, userId, dialogueId);
		de.greenrobot.event.EventBus.getDefault().post(resp);
	}
}
