/*
 * Drives the account screens under Robolectric against an in-process BackendServer. Each test
 * starts the server, points the app at it through a system property and resets the process-wide
 * singletons that outlive a test. It then builds activities, types into their fields, clicks, and
 * pumps the main looper until the asynchronous replies arrive. Activity hand-offs are replayed by
 * hand: the test reads the intent a screen recorded, builds the next activity from it and returns
 * results with receiveResult. The static helpers are also called from other test classes, so setUp
 * and tearDown only delegate to them.
 */
package com.mirenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.VerifyCodeLimiter;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ImageManager;
import com.mirenix.utils.ToastHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account screens of issue 8 against the replacement server: launch to the drawer, login, sign-up, self-info, password. */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {
	/**
	 * A new server is made in setUp and stopped in tearDown, so no test sees another's server
	 * state.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	/** Starts the replacement server, points the app at it and starts signed out; shared with AccountJobsTest. */
	static BackendServer startServer() throws Exception {
		BackendServer server = new BackendServer();
		// start() returns the address that this property hands to the app; stopServer clears it
		// again.
		System.setProperty("oral123.base_url", server.start());
		ImageManager.init(RuntimeEnvironment.getApplication());
		// Signing out first means no test begins signed in because of state left by an earlier
		// test.
		AccountManager.getInstance().logout();
		resetToastClock();
		// The limiter's count of codes sent (10 an hour) outlives the test too.
		((java.util.List<?>) ReflectionHelpers.getField(VerifyCodeLimiter.getInstance(), "attempts")).clear();
		return server;
	}

	// ToastHelper drops toasts for up to 5 s after one; the clock starts over with each test, its field doesn't.
	static void resetToastClock() throws Exception {
		// getDeclaredField throws NoSuchFieldException if the field is renamed. Writing 0 puts the
		// last toast far in the past, so the next toast is not dropped inside the 5 s gap.
		Field lastToast = ToastHelper.class.getDeclaredField("lastToastTime");
		lastToast.setAccessible(true);
		lastToast.setLong(ToastHelper.getInstance(), 0);
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/**
	 * Called from tearDown here and from other test classes; it takes the server as a parameter
	 * for that reason.
	 */
	static void stopServer(BackendServer server) {
		// Signing out empties the app's caches, which outlive the test like all class statics.
		AccountManager.getInstance().logout();
		// Runs what the sign-out posted to the main looper while the server is still up, before it
		// is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		System.clearProperty("oral123.base_url");
	}

	/**
	 * Polls at most 1000 times: each pass runs the main looper's due tasks, then sleeps 10 ms so
	 * the network threads can move on. That is about 10 s of sleep plus looper work. The final
	 * check repeats the condition, so one met on the last pass still passes; otherwise the
	 * assertion fails with "timed out".
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * The screens here finish themselves once the server accepts a request, so waiting for
	 * isFinishing is how a test waits for success.
	 */
	static void awaitFinish(Activity activity) throws InterruptedException {
		idleUntil(activity::isFinishing);
	}

	/**
	 * Signs in through AccountManager directly, without the login screen, for tests that only need
	 * a signed-in state, and waits until isLoggedIn turns true.
	 */
	static void signInAsAmy() throws InterruptedException {
		User amy = new User();
		amy.setMobile("+8613800000001");
		AccountManager.getInstance().requestSignin(amy, "amy-pass");
		idleUntil(AccountManager.getInstance()::isLoggedIn);
	}

	@Test
	public void launchThroughLoginToTheDrawerShowingTheUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Moves the paused looper's clock on by 3 s so the splash screen's delayed work runs and
		// it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(splash.isFinishing());

		// Robolectric never starts activities by itself: the intent the splash started is read
		// from its shadow and built here by hand.
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		lead.findViewById(R.id.login).performClick();
		// The IntentForResult is kept because the lead screen's result must later be returned
		// against the same intent.
		IntentForResult toLogin = shadowOf(lead).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText("13800000001");
		((EditText) login.findViewById(R.id.pw)).setText("amy-pass");
		login.findViewById(R.id.login).performClick();
		awaitFinish(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Replays onActivityResult with RESULT_OK on the lead screen, which then starts
		// MainActivity; that intent is checked next.
		shadowOf(lead).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		Intent toMain = shadowOf(lead).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
		// Row 0 of the drawer is the header holding the signed-in user's name.
		assertEquals("Amy", ((TextView) drawer.getChildAt(0).findViewById(R.id.text)).getText().toString());
		// the list may hand the header's view, which holds no row, to a labelled row
		View row = drawer.getAdapter().getView(2, drawer.getChildAt(0), drawer);
		assertEquals("Settings", ((TextView) row.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void aWrongPasswordKeepsTheLoginScreenWithItsError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText("13800000001");
		((EditText) login.findViewById(R.id.pw)).setText("wrong-pass");
		login.findViewById(R.id.login).performClick();
		// The login screen nulls its loadingDialog once the reply is handled; only then is the
		// latest toast the error.
		idleUntil(() -> login.loadingDialog == null);
		assertEquals(login.getString(R.string.err_login), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}

	@Test
	public void selfInfoChangesTheNicknameThroughTheServer() throws Exception {
		signInAsAmy();
		UpdateSelfInfoAcitvity info = Robolectric.buildActivity(UpdateSelfInfoAcitvity.class).setup().get();
		TextView nameText = (TextView) info.findViewById(R.id.name);
		assertEquals("Amy", nameText.getText().toString());

		info.findViewById(R.id.name_layout).performClick();
		IntentForResult toName = shadowOf(info).getNextStartedActivityForResult();
		UpdataNameActivity edit = Robolectric.buildActivity(UpdataNameActivity.class, toName.intent).setup().get();
		// a name another user has is refused, and the screen stays open
		((EditText) edit.findViewById(R.id.name)).setText("Ben");
		// The complete action is a menu item, so it is clicked through the shadow rather than
		// through a view.
		shadowOf(edit).clickMenuItem(R.id.complete);
		// A refusal does not finish the screen, so the test waits for the refusal toast instead.
		idleUntil(() -> edit.getString(R.string.name_already_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		// Without this, a toast from the next attempt could be dropped within 5 s of the refusal
		// toast.
		resetToastClock();

		((EditText) edit.findViewById(R.id.name)).setText("Amelia");
		shadowOf(edit).clickMenuItem(R.id.complete);
		awaitFinish(edit);

		// Forwards the edit screen's result code and intent to the info screen, whose
		// onActivityResult refreshes the name shown.
		shadowOf(info).receiveResult(toName.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Amelia", nameText.getText().toString());
		// The account's cached user must carry the new name as well, not just the label.
		assertEquals("Amelia", AccountManager.getInstance().getCurrentUser().getName());
	}

	@Test
	public void signUpWithTheSmsCodeEndsSignedIn() throws Exception {
		String mobile = "+8613911113333";
		// Requesting the code goes through the same limiter that startServer cleared, so earlier
		// tests do not use up its hourly count.
		VerifyCodeLimiter.getInstance().requestVerifyCode(mobile, VerifyCodeType.VCODE_SIGNUP);
		// The server keeps each code it sends, so the test reads it there instead of from an SMS.
		idleUntil(() -> server.codeFor(mobile) != null);
		// The sign-up screen takes the mobile and the code from the "mobile" and "vcode" extras.
		Intent intent = new Intent().putExtra("mobile", mobile).putExtra("vcode", server.codeFor(mobile));
		PerfectUserInfoActivity signup = Robolectric.buildActivity(PerfectUserInfoActivity.class, intent).setup().get();
		((EditText) signup.findViewById(R.id.name)).setText("Bob");
		((EditText) signup.findViewById(R.id.pw)).setText("bob-pass");
		shadowOf(signup).clickMenuItem(R.id.complete);
		awaitFinish(signup);
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		assertEquals("Bob", AccountManager.getInstance().getCurrentUser().getName());
	}

	@Test
	public void passwordChangesOnlyWithTheCurrentOne() throws Exception {
		signInAsAmy();
		UpdatePassWordAcitvity change = Robolectric.buildActivity(UpdatePassWordAcitvity.class).setup().get();
		EditText current = (EditText) change.findViewById(R.id.old_pw);
		((EditText) change.findViewById(R.id.pw)).setText("amy-new-pass");
		current.setText("not-amy-pass");
		shadowOf(change).clickMenuItem(R.id.complete);
		idleUntil(() -> change.getString(R.string.err_old_pw).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		// Clears the recorded toasts so the error toast of the first attempt is no longer the
		// latest one.
		ShadowToast.reset();
		current.setText("amy-pass");
		shadowOf(change).clickMenuItem(R.id.complete);
		awaitFinish(change);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
	}
}
