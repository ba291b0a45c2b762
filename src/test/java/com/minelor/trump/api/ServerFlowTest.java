/*
 * Runs AccountManager and the request helpers against a local BackendServer that is started for
 * each test. setUp points the base URL system property at the server, sets up the database and
 * image loader, registers AccountManager once, logs out, and registers the test to collect every
 * BaseResponse delivered on the main thread. Each request returns an integer tag, and await idles
 * the main looper until a response of the right type with that tag has been collected. The tests
 * cover sign-up with the SMS code and sign-in, reading scenes and dialogues with a like and its
 * revoke, an avatar upload, and an expired token.
 */
package com.minelor.trump.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.VerifyCodeLimiter;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.TokenErrorEvent;
import com.minelor.trump.protocol.BaseResponse;
import com.minelor.trump.protocol.DialogueListResponse;
import com.minelor.trump.protocol.LessonListResponse;
import com.minelor.trump.protocol.LoginResponse;
import com.minelor.trump.protocol.RegisterResponse;
import com.minelor.trump.protocol.LikeResultEvent;
import com.minelor.trump.protocol.RevokeLikeResultEvent;
import com.minelor.trump.protocol.VerifyLoginFullResponse;
import com.minelor.trump.protocol.VerifyLoginPartialResponse;
import com.minelor.trump.scene.DialogueLineList;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ImageManager;
import com.mirenix.ui.AppTestRunner;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The request helpers against the replacement server, through AccountManager as the screens use it. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class) // VolleyApp is not in the build yet
public class ServerFlowTest {
	private BackendServer server;
	/**
	 * Kept for the whole test; await does not remove matches, so an earlier event with the same
	 * type and tag would match again.
	 */
	private final List<BaseResponse> events = new ArrayList<BaseResponse>();

	/**
	 * EventBus calls this on the main thread, which here runs only while await or a loop idles the
	 * looper.
	 */
	public void onEventMainThread(BaseResponse e) {
		events.add(e);
	}

	@Before
	public void setUp() throws Exception {
		server = new BackendServer();
		// start returns the server's base URL, which is stored under the property name used for
		// the requests' base URL.
		System.setProperty("oral123.base_url", server.start());
		Context context = RuntimeEnvironment.getApplication();
		DatabaseManager.getInstance().init(context, "oral123.db");
		ImageManager.init(context);
		// AccountManager is a singleton and the default EventBus lives across tests, and EventBus
		// refuses to register the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(AccountManager.getInstance())) {
			AccountManager.getInstance().register(context);
		}
		// Each test starts signed out.
		AccountManager.getInstance().logout();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// Unregistering keeps this test's list from filling during the next test.
		EventBus.getDefault().unregister(this);
		server.stop();
	}

	/**
	 * Allows up to 1000 rounds of idling and 10 ms sleeps, about ten seconds, for the response to
	 * be posted from the network thread.
	 */
	private <T extends BaseResponse> T await(Class<T> type, int tag) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (BaseResponse e : events) {
				if (type.isInstance(e) && e.getTag() == tag) {
					return type.cast(e);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + type.getSimpleName() + " for tag " + tag);
	}

	private static User withMobile(String mobile) {
		User user = new User();
		user.setMobile(mobile);
		return user;
	}

	@Test
	public void signUpWithTheSentCodeThenSignIn() throws Exception {
		String mobile = "+8613911112222";
		int tag = VerifyCodeLimiter.getInstance().requestVerifyCode(mobile, VerifyCodeType.VCODE_SIGNUP);
		assertEquals(0, await(VerifyLoginPartialResponse.class, tag).getCode());
		// The server hands back the code it generated for this number, so the test needs no real
		// SMS.
		String code = server.codeFor(mobile);

		tag = VerifyCodeLimiter.getInstance().verifyCode(mobile, VerifyCodeType.VCODE_SIGNUP, "000000");
		assertEquals(ErrorCode.INVALID_PARAMETERS.getCode(), await(VerifyLoginFullResponse.class, tag).getCode());
		// Prefixing "x" makes the code wrong, so sign-up fails with INVALID_VERIFY_CODE and
		// nothing is signed in.
		tag = AccountManager.getInstance().requestSignup(withMobile(mobile), "secret", "x" + code);
		assertEquals(ErrorCode.INVALID_VERIFY_CODE.getCode(), await(RegisterResponse.class, tag).getCode());
		assertFalse(AccountManager.getInstance().isLoggedIn());

		tag = AccountManager.getInstance().requestSignup(withMobile(mobile), "secret", code);
		assertEquals(0, await(RegisterResponse.class, tag).getCode());
		// Kept to check below that signing in again returns the same user.
		long userId = AccountManager.getInstance().getCurrentUserId();
		assertTrue(AccountManager.getInstance().isLoggedIn());

		AccountManager.getInstance().logout();
		tag = AccountManager.getInstance().requestSignin(withMobile(mobile), "wrong");
		// A wrong password is reported as INVALID_PARAMETERS, the same code the change-password
		// screen shows as a wrong old password.
		assertEquals(ErrorCode.INVALID_PARAMETERS.getCode(), await(LoginResponse.class, tag).getCode());
		tag = AccountManager.getInstance().requestSignin(withMobile(mobile), "secret");
		assertEquals(0, await(LoginResponse.class, tag).getCode());
		assertEquals(userId, AccountManager.getInstance().getCurrentUserId());
	}

	private void signInAsAmy() throws Exception {
		// A user the server already has.
		int tag = AccountManager.getInstance().requestSignin(withMobile("+8613800000001"), "amy-pass");
		assertEquals(0, await(LoginResponse.class, tag).getCode());
	}

	private DialogueUpdate readDialogue(long id) throws Exception {
		int tag = ReadDialogueRequester.requestReadDialogue(new HashSet<Long>(Arrays.asList(id)), 5);
		return await(DialogueListResponse.class, tag).getDialogues().get(0);
	}

	@Test
	public void readScenesAndDialoguesThenLikeAndRevoke() throws Exception {
		signInAsAmy();
		int tag = ReadSceneHelper.readScenes(new HashSet<Long>(Arrays.asList(1L, 2L)), 15);
		List<SceneUpdate> scenes = await(LessonListResponse.class, tag).getLessons();
		assertEquals(2, scenes.size());
		// The order of the scenes in the response is not relied on.
		SceneUpdate scene = scenes.get(0).getId() == 1L ? scenes.get(0) : scenes.get(1);
		assertEquals(new HashSet<Long>(Arrays.asList(501L, 502L)), scene.getMemberIds());
		assertEquals(85, scene.getRanks().get(0).getScore().intValue());
		DialogueLineList lines = new DialogueLineList();
		// parse returns 0 on success; scene 1's line field holds four dialogue lines.
		assertEquals(0, lines.parse(scene.getLine()));
		assertEquals(4, lines.size());

		DialogueUpdate dialogue = readDialogue(9);
		// The like count is read again after each step: 1 before the like, 2 after it, and 1 after
		// the revoke.
		assertEquals(1, dialogue.getLcnt().intValue());
		assertEquals(new HashSet<Long>(Arrays.asList(11L, 12L)), dialogue.getIds());

		long me = AccountManager.getInstance().getCurrentUserId();
		assertEquals(0, await(LikeResultEvent.class, LikeHelper.likeDialogue(me, 9)).getCode());
		assertEquals(2, readDialogue(9).getLcnt().intValue());
		assertEquals(0, await(RevokeLikeResultEvent.class, RevokeLikeHelper.revokeLike(me, 9)).getCode());
		assertEquals(1, readDialogue(9).getLcnt().intValue());
	}

	@Test
	public void anAvatarIsUploadedAndServedBack() throws Exception {
		signInAsAmy();
		File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
		// The bytes need not be a real JPEG, because the server stores and serves them unchanged.
		byte[] data = "not really a jpeg".getBytes("UTF-8");
		Files.write(avatar.toPath(), data);
		assertEquals(1, AccountManager.getInstance().uploadAvatar(avatar.getPath()));
		// Polls for up to about ten seconds until the upload's response has set the current user's
		// avatar URL.
		for (int i = 0; i < 1000 && AccountManager.getInstance().getCurrentUser().getAvatar() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		InputStream in = new URL(AccountManager.getInstance().getCurrentUser().getAvatar()).openStream();
		// The buffer is one byte larger than the data, so any extra bytes the server sent would
		// show up in the count that read returns.
		byte[] served = new byte[data.length + 1];
		assertEquals(data.length, in.read(served));
		in.close();
		assertEquals(new String(data, "UTF-8"), new String(served, 0, data.length, "UTF-8"));
	}

	@Test
	public void anExpiredTokenLogsOut() throws Exception {
		signInAsAmy();
		// Every existing token is now rejected, so the next authenticated request fails.
		server.expireTokens();
		int tag = ReadSceneHelper.readScenes(new HashSet<Long>(Arrays.asList(1L)), 1);
		assertEquals(ErrorCode.USER_KICKOUT.getCode(), await(LessonListResponse.class, tag).getCode());
		// Besides the request's own USER_KICKOUT response, a TokenErrorEvent with tag 0 reports
		// the expiry, and the user ends up signed out.
		assertEquals(ErrorCode.ACCESS_TOKEN_EXPIRED.getCode(), await(TokenErrorEvent.class, 0).getCode());
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}
}
