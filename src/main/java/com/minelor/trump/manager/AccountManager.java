/*
 * Keeps the signed-in account: the current user id, its OAuth2 tokens and an in-memory cache of
 * users keyed by id. Public request methods start sign-in, sign-up, profile, password and avatar
 * operations through helper classes and return their request ids. Results arrive later as EventBus
 * responses on the main thread, which handleSigninResponse and saveUserSession fold into the
 * shared state before posting LoginEvent or UsersChangedEvent. The last signed-in id is kept in
 * private SharedPreferences, so checkLoginState can start a LoginSession to restore it; that
 * session reports back through onLoginComplete or onLoginFailed. register must run first, because
 * the preference methods use the context it sets.
 */
package com.minelor.trump.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.minelor.trump.api.CreateUserHelper;
import com.minelor.trump.api.ResetPasswordByMobileHelper;
import com.minelor.trump.api.UserSigninHelper;
import com.minelor.trump.api.UserSignupHelper;
import com.minelor.trump.api.UserTaskLauncher;
import com.minelor.trump.api.UserUpdateHelper;
import com.minelor.trump.protocol.TokenErrorEvent;
import com.minelor.trump.protocol.BindResponse;
import com.minelor.trump.protocol.LoginEvent;
import com.minelor.trump.protocol.LogoutEvent;
import com.minelor.trump.protocol.AutoLoginResultEvent;
import com.minelor.trump.protocol.UsersChangedEvent;
import com.minelor.trump.protocol.LoginResponse;
import com.minelor.trump.protocol.ProfileResponse;
import com.minelor.trump.protocol.RegisterResponse;
import com.minelor.trump.protocol.SessionResponse;
import com.minelor.trump.protocol.UserAuthResponse;
import com.minelor.trump.loading.ImageUploader;
import com.minelor.trump.loading.LoginSession;
import com.minelor.trump.loading.ImageUploadListener;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ModelUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class AccountManager implements ImageUploadListener {
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static AccountManager instance = new AccountManager();
	private Context context = null;
	/**
	 * 0 means nobody is signed in, and both isLoggedIn and getCurrentUser treat 0 as logged out.
	 */
	private long currentUserId = 0;
	private OAuth2 oauth = null;
	/**
	 * Users are only added here or merged into; nothing in this class removes an entry.
	 */
	private Map<Long, User> usersById = new HashMap<Long, User>();
	/**
	 * These three fields hold the ids of the latest in-flight update requests of each kind.
	 * onEventMainThread(ProfileResponse) matches a response tag against them and resets the
	 * matched one to 0. A newer request of the same kind overwrites the id, so only the latest one
	 * is recognised.
	 */
	private int userUpdateRequestId = 0;
	private int passwordRequestId = 0;
	private int profileRequestId = 0;
	/**
	 * Non-null only while a LoginSession started by checkLoginState is restoring a stored login.
	 */
	private LoginSession pendingLogin = null;

	/**
	 * Applies a successful sign-in, sign-up, bind or session response: the user becomes current
	 * and is cached, and its id is persisted for later auto-login. The user and token then go to
	 * the save task before LoginEvent is posted. A failed code or a missing user or token leaves
	 * all state untouched and posts nothing.
	 */
	private void handleSigninResponse(UserAuthResponse ev) {
		assert ev != null;
		if (ev.getCode() == ErrorCode.NO_ERROR.getCode() && ev.getUser() != null
				&& ev.getOauth() != null) {
			currentUserId = ev.getUser().getId();
			oauth = ev.getOauth();
			usersById.put(ev.getUser().getId(), ev.getUser());
			saveLastUserId(currentUserId);
			UserTaskLauncher.launchSaveTask(ev.getUser(), oauth);
			EventBus.getDefault().post(new LoginEvent());
		}
	}

	/**
	 * Merges a profile result into the cached current user, after stamping the incoming user with
	 * currentUserId. If the current user isn't cached, cached stays null and only the token is
	 * passed on.
	 */
	private void saveUserSession(User user, OAuth2 oauth2) {
		User cached = null;
		if (user != null) {
			user.setId(currentUserId);
			cached = getCurrentUser();
			if (cached != null) {
				if (!ModelUtils.updateUser(user, cached)) {
					// Nothing changed, so a null user goes to the save task and no UsersChangedEvent is
					// posted.
					cached = null;
				}
			}
		}

		// A null oauth2 keeps the token already held.
		if (oauth2 != null) {
			this.oauth = oauth2;
		}

		// Launched in every case, so a new token is saved even when the user data did not change.
		UserTaskLauncher.launchSaveTask(cached, oauth2);

		if (cached != null) {
			Set<Long> ids = new HashSet<Long>();
			ids.add(currentUserId);
			EventBus.getDefault().post(new UsersChangedEvent(ids));
		}
	}

	/**
	 * commit writes synchronously, so the id is stored before handleSigninResponse posts
	 * LoginEvent.
	 */
	private void saveLastUserId(Long lastUserId) {
		SharedPreferences settings = context.getSharedPreferences(
				"Oral123PrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastSigninUserId", lastUserId);
		// Commit the edits!
		editor.commit();
	}

	public static AccountManager getInstance() {
		return instance;
	}

	private long loadLastUserId() {
		SharedPreferences sp = context.getSharedPreferences("Oral123PrefsFile",
				Context.MODE_PRIVATE);
		// 0 is the default when nothing is stored, which checkLoginState treats as no saved login.
		return sp.getLong("lastSigninUserId", 0);
	}

	private void clearLastUserId() {
		SharedPreferences sp = context.getSharedPreferences("Oral123PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("lastSigninUserId");
		editor.commit();
	}

	// return request id.
	public int requestUserUpdate(User user) {
		// Only a positive id is remembered; 0 or a negative result is returned without replacing
		// the tracked request.
		int id = UserUpdateHelper.update(user, null, null, null);
		if (id > 0) {
			userUpdateRequestId = id;
		}
		return id;
	}

	/**
	 * Returns 0 without sending anything when already logged in; otherwise returns the helper's
	 * result.
	 */
	public int requestSignin(User user, String password) {
		if (isLoggedIn()) {
			return 0;
		}
		return UserSigninHelper.signin(user, password);
	}

	public int requestSignup(User user, String password, String verifyCode) {
		if (isLoggedIn()) {
			return 0;
		}
		return UserSignupHelper.signup(user, password, verifyCode);
	}

	public int uploadAvatar(String path) {
		// The uploader reports back to this object through onUploadSucceeded or onUploadFailed.
		ImageUploader up = new ImageUploader(this, path);
		return up.start();
	}

	public int requestPasswordChange(String oldPassword, String password) {
		// A password change goes through the same update helper with no user, and its response is
		// routed by passwordRequestId.
		int id = UserUpdateHelper.update(null, password, oldPassword, null);
		if (id > 0) {
			passwordRequestId = id;
		}
		return id;
	}

	public int requestResetPassword(String phone, String vcode, String pass) {
		return ResetPasswordByMobileHelper.resetPasswordByMobile(phone, vcode,
				pass);
	}

	/**
	 * Cache lookup only; each hit also queues the user with SyncScheduler.
	 */
	public User getUser(long id) {
		User user = usersById.get(id);
		if (user != null) {
			SyncScheduler.getInstance().queueUser(user);
		}
		return user;
	}

	public Boolean isLoggedIn() {
		// Needs both a nonzero user id and a non-empty access token; for example, id 42 with an
		// access token of "" counts as logged out.
		if (currentUserId == 0 || oauth == null || oauth.getAccess() == null
				|| "".equals(oauth.getAccess())) {
			return false;
		}
		return true;
	}

	/**
	 * Merges fresh copies into users already cached and returns only those whose data changed,
	 * keyed by id. Users not in the cache are skipped, unlike in addUsers. Null or empty input
	 * gives null, but an empty map is returned when nothing changed.
	 */
	public Map<Long, User> mergeUsers(List<User> users) {
		if (users == null || users.size() <= 0) {
			return null;
		}
		Map<Long, User> ms = new HashMap<Long, User>();
		for (User user : users) {
			User dest = usersById.get(user.getId());
			if (dest != null) {
				if (ModelUtils.updateUser(user, dest)) {
					ms.put(dest.getId(), dest);
				}
			}
		}
		return ms;
	}

	/**
	 * Sets the context the preference methods need and subscribes the onEventMainThread handlers
	 * with priority 100.
	 */
	public void register(Context ctx) {
		context = ctx;
		EventBus.getDefault().register(this, 100);
	}

	/**
	 * Called by the pending LoginSession on success: adopts its user id, token and user, then
	 * posts LoginEvent followed by a successful AutoLoginResultEvent.
	 */
	public void onLoginComplete(LoginSession ls) {
		pendingLogin.unregister();
		pendingLogin = null;
		currentUserId = ls.getUserId();
		oauth = ls.getOauth();
		usersById.put(currentUserId, ls.getUser());

		EventBus.getDefault().post(new LoginEvent());
		EventBus.getDefault().post(new AutoLoginResultEvent(ErrorCode.NO_ERROR.getCode(), ""));
	}

	/**
	 * Clears the pending session, so a later checkLoginState can start a new one, and passes the
	 * error on in an AutoLoginResultEvent.
	 */
	public void onLoginFailed(LoginSession ls, int errCode, String errMsg) {
		pendingLogin.unregister();
		pendingLogin = null;

		EventBus.getDefault().post(new AutoLoginResultEvent(errCode, errMsg));
	}

	@Override
	public void onUploadSucceeded(ImageUploader uploader) {
		uploader.unregister();
		User tmpUser = new User();
		tmpUser.setAvatar(uploader.getUrl());
		int req = UserUpdateHelper.update(tmpUser, null, null, null);
		if (req > 0) {
			profileRequestId = req;
		} else {
			ProfileResponse resp = new ProfileResponse(ErrorCode.INTERNAL_ERROR.getCode(), "",
					0, null, null);
			EventBus.getDefault().post(resp);
		}
	}

	@Override
	public void onUploadFailed(ImageUploader uploader, int errCode, String errMsg) {
		// The upload's error code and message are forwarded unchanged as a ProfileResponse.
		uploader.unregister();
		ProfileResponse resp = new ProfileResponse(errCode, errMsg, 0, null, null);
		EventBus.getDefault().post(resp);
	}

	/**
	 * Inserts unknown users and merges known ones into the cached object, so existing references
	 * stay current. The map's keys are ignored in favour of each user's own id.
	 */
	public void addUsers(Map<Long, User> users) {
		assert users != null;
		Iterator<Entry<Long, User>> ir = users.entrySet().iterator();
		while (ir.hasNext()) {
			Entry<Long, User> entry = ir.next();
			User user = entry.getValue();
			if (!usersById.containsKey(user.getId())) {
				usersById.put(user.getId(), user);
			} else {
				ModelUtils.updateUser(user, usersById.get(user.getId()));
			}
		}
	}

	// return request id.
	public int requestUserProfile(User user, String password, String verifyCode) {
		// Shares userUpdateRequestId with requestUserUpdate, so starting one replaces the other's
		// tracked id.
		int id = UserUpdateHelper.update(user, password, null, verifyCode);
		if (id > 0) {
			userUpdateRequestId = id;
		}
		return id;
	}

	public boolean hasUser(long userId) {
		return usersById.containsKey(userId);
	}

	/**
	 * Returns 0 when logged in, 1 when a restore is pending or has just started, and -1 when no id
	 * was saved. For example, with stored id 42 and no session, a LoginSession for 42 starts and 1
	 * is returned; a second call before it finishes returns 1 without starting another.
	 */
	public int checkLoginState() {
		if (isLoggedIn()) {
			return 0;
		}
		if (pendingLogin != null) {
			return 1;
		}
		long lastUserId = loadLastUserId();
		if (lastUserId <= 0) {
			return -1;
		}
		pendingLogin = new LoginSession(lastUserId);
		pendingLogin.loadLogin();
		return 1;
	}

	public int createUser() {
		return CreateUserHelper.createUser();
	}

	public User getCurrentUser() {
		// An id of 0 or below counts as no user.
		if (currentUserId > 0) {
			User user = usersById.get(currentUserId);
			if (user != null) {
				SyncScheduler.getInstance().queueUser(user);
				return user;
			}
		}
		return null;
	}

	public long getCurrentUserId() {
		return currentUserId;
	}

	public boolean isProfileIncomplete() {
		User user = getCurrentUser();
		// A missing current user, or a null or empty mobile number, counts as incomplete.
		if (user == null || user.getMobile() == null || "".equals(user.getMobile())) {
			return true;
		}
		return false;
	}

	public void logout() {
		// The stored id is removed first, so a later checkLoginState returns -1 instead of
		// restoring this account.
		clearLastUserId();
		currentUserId = 0;
		// usersById is kept. The LogoutEvent makes SceneCache and TagCache clear their state.
		oauth = null;
		EventBus.getDefault().post(new LogoutEvent());
	}

	public String getAccessToken() {
		// Returns null when logged out.
		if (oauth != null) {
			assert currentUserId != 0;
			return oauth.getAccess();
		}
		return null;
	}

	// called on main thread.

	public void onEventMainThread(LoginResponse ev) {
		handleSigninResponse(ev);
	}

	public void onEventMainThread(RegisterResponse ev) {
		handleSigninResponse(ev);
	}

	public void onEventMainThread(BindResponse ev) {
		handleSigninResponse(ev);
	}

	public void onEventMainThread(ProfileResponse ev) {
		// Each update kind is matched by its own request id and reset to 0 once matched; only
		// successful responses reach saveUserSession. A tag that matches none of them is ignored.
		if (ev.getTag() == userUpdateRequestId) {
			userUpdateRequestId = 0;
			if (ev.getCode() == ErrorCode.NO_ERROR.getCode()) {
				saveUserSession(ev.getUser(), ev.getOauth());
			}
		} else if (ev.getTag() == profileRequestId) {
			profileRequestId = 0;
			if (ev.getCode() == ErrorCode.NO_ERROR.getCode()) {
				saveUserSession(ev.getUser(), ev.getOauth());
			}
		} else if (ev.getTag() == passwordRequestId) {
			passwordRequestId = 0;
			if (ev.getCode() == ErrorCode.NO_ERROR.getCode()) {
				saveUserSession(ev.getUser(), ev.getOauth());
			}
		}
	}

	public void onEventMainThread(TokenErrorEvent ev) {
		// Any token error signs the user out completely, including removal of the stored id.
		logout();
	}

	public void onEventMainThread(SessionResponse ev) {
		handleSigninResponse(ev);
	}

}
