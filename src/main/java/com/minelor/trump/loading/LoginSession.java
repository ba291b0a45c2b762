/*
 * Carries one account's login: loadLogin starts a load task, and the stored user and credentials
 * come back as a DefaultAuthResponse on the event bus. Credentials within a week of expiry trigger
 * a token refresh, whose tag is kept so that only the matching OAuthResponse finishes the login.
 * The paths end by reporting success or failure to AccountManager. The constructor registers with
 * the event bus at priority 50, and unregister removes it.
 */
package com.minelor.trump.loading;

import com.minelor.trump.api.RefreshTokenHelper;
import com.minelor.trump.api.UserTaskLauncher;
import com.minelor.trump.protocol.DefaultAuthResponse;
import com.minelor.trump.protocol.OAuthResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ErrorCode;

public class LoginSession {
	/**
	 * Tag of the refresh request being awaited; it is reset to 0 once its response arrives.
	 */
	private int pendingRequest = 0;
	private long userId = 0;
	private User user;
	private OAuth2 oauth;
	
	public LoginSession(long userId) {
		this.userId = userId;
		de.greenrobot.event.EventBus.getDefault().register(this, 50);
	}
	
	public void unregister() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}
	
	public void loadLogin() {
		UserTaskLauncher.launchLoadTask(userId);
	}
	
	public long getUserId() {
		return userId;
	}
	public User getUser() {
		return user;
	}
	public OAuth2 getOauth() {
		return oauth;
	}
	
	public void onEventMainThread(OAuthResponse response) {
		if (response.getTag() == pendingRequest) {
			pendingRequest = 0;
			if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
				// Stores the refreshed credentials and starts the save task with them before
				// reporting success.
				oauth = response.getOauth();
				UserTaskLauncher.launchSaveTask(null, oauth);
				AccountManager.getInstance().onLoginComplete(this);
			}
			else {
				AccountManager.getInstance().onLoginFailed(this, response.getCode(), response.getMsg());
			}
		}
	}
	
	public void onEventMainThread(DefaultAuthResponse response) {
		if (response.getUser() != null && response.getOauth() != null) {
			oauth = response.getOauth();
			user = response.getUser();
			
			// Expiry in epoch seconds. For example, grant time 1000000 plus expire 2592000 gives
			// 3592000, so a refresh starts once the clock reaches 2987200.
			long et = oauth.getGrantTime() + oauth.getExpire();
			// renew 1 week ahead
			if (System.currentTimeMillis() / 1000 + 604800 >= et) {
				int tag = RefreshTokenHelper.refreshToken(oauth.getRefresh());
				if (tag >= 0) {
					// wait for the refresh response with this tag
					pendingRequest = tag;
				}
				else {
					AccountManager.getInstance().onLoginFailed(this, ErrorCode.INTERNAL_ERROR.getCode(), "");
				}
			}
			else {
				AccountManager.getInstance().onLoginComplete(this);
			}
		}
		else {
			AccountManager.getInstance().onLoginFailed(this, ErrorCode.INTERNAL_ERROR.getCode(), "");
		}
	}
}
