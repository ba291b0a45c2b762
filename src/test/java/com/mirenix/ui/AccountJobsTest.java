/*
 * Drives the account jobs end to end: screens are built with Robolectric against the replacement
 * backend that setUp starts. The helpers chain the screens as the app would. Each screen's result
 * intent is opened by hand as the next screen, and results are handed back by hand. Waiting
 * happens in idleUntil, which runs the main looper until a condition holds. Several tests recreate
 * a screen mid-request to check that the reply still reaches the new instance and that no fragment
 * under the request's tag is left behind. Tests that sign out first wait for the resource sync to
 * end, because that sync outlives a sign-out.
 */
package com.mirenix.ui;

import static com.mirenix.ui.AccountScreensTest.awaitFinish;
import static com.mirenix.ui.AccountScreensTest.idleUntil;
import static com.mirenix.ui.AccountScreensTest.signInAsAmy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.VerifyCodeLimiter;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.OAuth2Dao;
import com.minelor.trump.model.User;
import com.mirenix.utils.MobileAction;
import com.mirenix.utils.ToastHelper;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs from their screens against the replacement server: resume, guest, SMS flows, profile, sign-out, kick-out. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Starts the server through AccountScreensTest's helper; tearDown stops it through the
		// matching one, so both test classes share one setup.
		server = AccountScreensTest.startServer();
	}

	@After
	public void tearDown() {
		AccountScreensTest.stopServer(server);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs the screen through create, start and resume, so its views and menu are
		// ready on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String next(Activity from) {
		// Takes the next started screen off Robolectric's queue and returns its class name, so a
		// second call sees the screen started after it; it fails if nothing was started.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static void toast(Activity screen, int text) throws InterruptedException {
		// Waits for the toast with the given text, then clears the toast record so the next check
		// can't match this one.
		idleUntil(() -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		ReflectionHelpers.setField(ToastHelper.getInstance(), "lastToastTime", 0L); // it holds back the next toast a few seconds
	}

	private static void click(ActionBarActivity screen, String tag, int button) {
		// Idles first so a dialog fragment shown by a click is attached before it is looked up by
		// tag, and idles after so the button's posted work runs.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void guest() throws InterruptedException {
		// Creates a guest account on the server and waits until the sign-in lands.
		AccountManager.getInstance().createUser();
		idleUntil(AccountManager.getInstance()::isLoggedIn);
	}

	/** A sign-in's resource sync outlives a sign-out: its next requests, sent with no token, would sign out whoever signed in since. */
	private static void synced() throws InterruptedException {
		// The state is read by reflection and compared by name, so its type needn't be visible
		// here.
		idleUntil(() -> "SYNC_RESOURCE_DONE".equals(ReflectionHelpers.getField(ResourceCache.getInstance(), "state").toString()));
	}

	/** The number screen the caller just opened: types the number, asks for the code, opens the code screen. */
	private static VcodeActivity toVcode(Activity caller, String number) throws InterruptedException {
		// The caller's pending for-result intent opens the number screen. Its next item asks for a
		// code, and the wait lasts until that screen starts the code screen for a result.
		FillInMobileActivity fill = open(FillInMobileActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
		((EditText) fill.findViewById(R.id.mobile_edit)).setText(number);
		shadowOf(fill).clickMenuItem(R.id.next);
		idleUntil(() -> shadowOf(fill).peekNextStartedActivityForResult() != null);
		return open(VcodeActivity.class, shadowOf(fill).getNextStartedActivityForResult().intent);
	}

	/**
	 * Doesn't wait; each caller waits for the toast or screen the code should bring.
	 */
	private static void enterCode(VcodeActivity vcode, String code) {
		((EditText) vcode.findViewById(R.id.check_edit)).setText(code);
		shadowOf(vcode).clickMenuItem(R.id.next);
	}

	/** Avatar tap → album; the album and crop apps can't run here, so their results are handed back as they would be. */
	private static void pickAvatar(Activity screen, View avatar, Dialog choice) throws Exception {
		avatar.performClick();
		choice.findViewById(R.id.album).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The album result points at a media URI, as a gallery app would return it.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The crop intent names its output file; a 200×200 JPEG is written there so the screen
		// finds a real image when the crop result arrives with no data.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, file);
		}
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	/** Amy signed in on an earlier run: the process ended (its memory went), the saved user id and database stay. */
	private static OAuth2Dao savedSession() throws InterruptedException {
		signInAsAmy();
		OAuth2Dao saved = DatabaseManager.getInstance().getDaoSession().getOAuth2Dao();
		// Waits until the token row for user 101 is stored, which proves the sign-in finished.
		idleUntil(() -> saved.load(101L) != null);
		synced();
		AccountManager.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
		return saved;
	}

	private static LeadActivity start() {
		// Writes the saved user id 101 with commit, which is synchronous, so the guide screen
		// reads it on its first launch and finds the matching token row.
		RuntimeEnvironment.getApplication().getSharedPreferences("Oral123PrefsFile", 0).edit().putLong("lastSigninUserId", 101).commit();
		return open(LeadActivity.class, null);
	}

	@Test
	public void theLastSessionResumesAtTheNextStart() throws Exception {
		savedSession();
		LeadActivity lead = start();
		idleUntil(() -> shadowOf(lead).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(lead));
		// The user was loaded back from the database, not from memory, since the earlier session
		// was signed out.
		assertEquals("Amy", AccountManager.getInstance().getCurrentUser().getName());
	}

	@Test
	public void aTokenNearItsEndIsRenewedAtStartAndARefusedRenewalShowsTheGuide() throws Exception {
		OAuth2Dao saved = savedSession();
		OAuth2 oauth = saved.load(101L);
		String refresh = oauth.getRefresh(), access = oauth.getAccess();
		oauth.setGrantTime(oauth.getGrantTime() - 25 * 24 * 3600); // 5 of 30 days left: renewed a week ahead
		// A refresh token the server won't accept, so the start-time renewal is refused.
		oauth.setRefresh("not-a-refresh-token");
		saved.update(oauth);
		LeadActivity lead = start();
		// The login button appearing means the guide was shown instead of the main screen.
		idleUntil(() -> lead.findViewById(R.id.login) != null);
		assertFalse(AccountManager.getInstance().isLoggedIn());
		assertEquals(null, shadowOf(lead).peekNextStartedActivity());

		// With the real refresh token back, the next start renews, so the access token must differ
		// from the old one.
		oauth.setRefresh(refresh);
		saved.update(oauth);
		LeadActivity lead2 = start();
		idleUntil(AccountManager.getInstance()::isLoggedIn);
		assertNotEquals(access, AccountManager.getInstance().getAccessToken());
		assertEquals(MainActivity.class.getName(), next(lead2));
	}

	@Test
	public void withoutTheServerTheGuestTryShowsANetworkError() throws Exception {
		// The server is down before the guide opens, so the guest request fails on the network.
		server.stop();
		LeadActivity lead = open(LeadActivity.class, null);
		lead.findViewById(R.id.feel).performClick();
		toast(lead, R.string.network_error);
		assertFalse(lead.isFinishing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}

	@Test
	public void aGuestTryFailingAfterTheGuideTurnedLeavesTheGuideUsable() throws Exception {
		server.stop();
		ActivityController<LeadActivity> screen = Robolectric.buildActivity(LeadActivity.class).setup();
		screen.get().findViewById(R.id.feel).performClick();
		// The screen is recreated while the guest request is in flight; the error must reach the
		// new instance.
		LeadActivity turned = screen.recreate().get();
		toast(turned, R.string.network_error);
		// No fragment under the request's tag is left, so nothing blocks the turned guide.
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("CreateUser"));
	}

	@Test
	public void aGuestStartsFromTheGuidesLastPage() throws Exception {
		LeadActivity lead = open(LeadActivity.class, null);
		lead.findViewById(R.id.feel).performClick();
		awaitFinish(lead);
		assertEquals(MainActivity.class.getName(), next(lead));
		assertTrue(AccountManager.getInstance().isLoggedIn());
		// A guest has no mobile or password yet, so its profile counts as incomplete.
		assertTrue(AccountManager.getInstance().isProfileIncomplete());
	}

	@Test
	public void signUpWithAPickedAvatarUploadsItOnceTheAccountExists() throws Exception {
		LeadActivity lead = open(LeadActivity.class, null);
		lead.findViewById(R.id.register).performClick();
		// The number is typed without its prefix; the server keys the code by the full form below.
		VcodeActivity vcode = toVcode(lead, "13911114444");
		enterCode(vcode, server.codeFor("+8613911114444"));
		idleUntil(() -> shadowOf(vcode).peekNextStartedActivityForResult() != null);
		PerfectUserInfoActivity signup = open(PerfectUserInfoActivity.class, shadowOf(vcode).getNextStartedActivityForResult().intent);
		// The avatar is picked before the account exists; the URL check below shows it was
		// uploaded after sign-up, under the server's /file/ path.
		pickAvatar(signup, signup.findViewById(R.id.img), signup.avatarDialog);
		((EditText) signup.findViewById(R.id.name)).setText("Cat");
		((EditText) signup.findViewById(R.id.pw)).setText("cat-pass");
		shadowOf(signup).clickMenuItem(R.id.complete);
		awaitFinish(signup);
		User cat = AccountManager.getInstance().getCurrentUser();
		assertEquals("Cat", cat.getName());
		assertTrue(cat.getAvatar().startsWith(server.getBaseUrl() + "/file/"));
	}

	@Test
	public void theCodeIsSentAgainAfterTheCountdownAtMostThreeTimesInTenMinutes() throws Exception {
		LeadActivity lead = open(LeadActivity.class, null);
		lead.findViewById(R.id.register).performClick();
		VcodeActivity vcode = toVcode(lead, "13911115555");
		TextView send = (TextView) vcode.findViewById(R.id.next_bt);
		// Sending is off right after the first code went out.
		assertFalse(send.isEnabled());
		idleUntil(() -> send.getText().toString().matches("Send again in 5\\d s")); // the timer ticks each second
		String first = server.codeFor("+8613911115555");
		// 60 s of wall clock can't pass in a test: the countdown's end runs as its timer would run it
		new CancelTimerTask(vcode, new Timer()).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(vcode.getString(R.string.vcode_send_again), send.getText().toString());
		send.performClick();
		// The second send disables the button again and issues a new code.
		idleUntil(() -> !send.isEnabled());
		assertNotEquals(first, server.codeFor("+8613911115555"));

		// The third send waits for its loading dialog to close; the fourth, still within ten
		// minutes, is refused with the too-often toast.
		send.performClick();
		idleUntil(() -> vcode.loadingDialog == null);
		send.performClick();
		toast(vcode, R.string.operation_too_often);
	}

	@Test
	public void aRegisteredNumberAtSignUpLeadsToSignIn() throws Exception {
		LeadActivity lead = open(LeadActivity.class, null);
		lead.findViewById(R.id.register).performClick();
		VcodeActivity vcode = toVcode(lead, "13800000001");
		enterCode(vcode, server.codeFor("+8613800000001"));
		// A number that already has an account brings a question dialog instead of the sign-up
		// screen.
		idleUntil(() -> vcode.getSupportFragmentManager().findFragmentByTag("VcodeActivity") != null);
		click(vcode, "VcodeActivity", AlertDialog.BUTTON_POSITIVE);
		IntentForResult toLogin = shadowOf(vcode).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		// An OK result from the login screen ends the code screen as well.
		shadowOf(vcode).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		assertTrue(vcode.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetBySmsAndSignsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.find_pw).performClick();
		VcodeActivity vcode = toVcode(login, "13800000001");
		// A wrong code shows the error and leaves the screen usable for the right one.
		enterCode(vcode, "0000");
		toast(vcode, R.string.wrong_vcode);
		enterCode(vcode, server.codeFor("+8613800000001"));
		idleUntil(() -> shadowOf(vcode).peekNextStartedActivityForResult() != null);
		SetPassWordActivity set = open(SetPassWordActivity.class, shadowOf(vcode).getNextStartedActivityForResult().intent);
		((EditText) set.findViewById(R.id.pw)).setText("amy-new-pass");
		((EditText) set.findViewById(R.id.pw_again)).setText("amy-new-pas");
		set.findViewById(R.id.ok).performClick();
		toast(set, R.string.err_pw_inconsistent);
		((EditText) set.findViewById(R.id.pw_again)).setText("amy-new-pass");
		set.findViewById(R.id.ok).performClick();
		awaitFinish(set);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Resetting the password also signs the user in.
		assertEquals("Amy", AccountManager.getInstance().getCurrentUser().getName());
	}

	@Test
	public void aGuestBindsAMobileAndPassword() throws Exception {
		guest();
		BoundActivity bound = open(BoundActivity.class, null);
		bound.findViewById(R.id.ok).performClick();
		VcodeActivity vcode = toVcode(bound, "13911116666");
		enterCode(vcode, server.codeFor("+8613911116666"));
		idleUntil(() -> shadowOf(vcode).peekNextStartedActivityForResult() != null);
		SetPassWordActivity set = open(SetPassWordActivity.class, shadowOf(vcode).getNextStartedActivityForResult().intent);
		((EditText) set.findViewById(R.id.pw)).setText("guest-pass");
		((EditText) set.findViewById(R.id.pw_again)).setText("guest-pass");
		set.findViewById(R.id.ok).performClick();
		awaitFinish(set);
		assertEquals("+8613911116666", AccountManager.getInstance().getCurrentUser().getMobile());
		// Binding a mobile and a password completes the guest's profile.
		assertFalse(AccountManager.getInstance().isProfileIncomplete());
	}

	@Test
	public void theBoundMobileChangesButNotToANumberInUse() throws Exception {
		signInAsAmy();
		UpdateSelfInfoAcitvity info = open(UpdateSelfInfoAcitvity.class, null);
		info.findViewById(R.id.mobile_layout).performClick();
		IntentForResult toMobile = shadowOf(info).getNextStartedActivityForResult();
		UpdateMobileAcitvity mobile = open(UpdateMobileAcitvity.class, toMobile.intent);
		mobile.findViewById(R.id.change).performClick();
		// A number the server already has an account for: the change is refused with a toast and
		// the mobile screen stays open.
		VcodeActivity vcode = toVcode(mobile, "13800000002");
		enterCode(vcode, server.codeFor("+8613800000002"));
		toast(vcode, R.string.mobile_already_exist);

		mobile.findViewById(R.id.change).performClick();
		VcodeActivity vcode2 = toVcode(mobile, "13911117777");
		enterCode(vcode2, server.codeFor("+8613911117777"));
		awaitFinish(vcode2);
		// Results between separately built screens are handed back by hand; the info screen then
		// shows the new number.
		shadowOf(info).receiveResult(toMobile.intent, Activity.RESULT_OK, null);
		assertEquals("+8613911117777", ((TextView) info.findViewById(R.id.mobile)).getText().toString());
	}

	@Test
	public void theIntroChangesWithin240Bytes() throws Exception {
		signInAsAmy();
		UpdateSelfInfoAcitvity info = open(UpdateSelfInfoAcitvity.class, null);
		info.findViewById(R.id.intro_layout).performClick();
		IntentForResult toIntro = shadowOf(info).getNextStartedActivityForResult();
		UpdateIntroActivity edit = open(UpdateIntroActivity.class, toIntro.intent);
		EditText text = (EditText) edit.findViewById(R.id.text);
		assertEquals("Learning for travel", text.getText().toString());
		// 241 ASCII characters are 241 bytes, one over the limit.
		text.setText(new String(new char[241]).replace('\0', 'a'));
		shadowOf(edit).clickMenuItem(R.id.complete);
		toast(edit, R.string.intro_too_long);
		text.setText("Going to London");
		shadowOf(edit).clickMenuItem(R.id.complete);
		awaitFinish(edit);
		// The editor's own result code and intent are passed on, so the info screen shows what the
		// editor returned.
		shadowOf(info).receiveResult(toIntro.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Going to London", ((TextView) info.findViewById(R.id.intro)).getText().toString());
		assertEquals("Going to London", AccountManager.getInstance().getCurrentUser().getIntro());
	}

	@Test
	public void aNewAvatarIsUploadedButNotWithoutTheServer() throws Exception {
		signInAsAmy();
		UpdateSelfInfoAcitvity info = open(UpdateSelfInfoAcitvity.class, null);
		pickAvatar(info, info.findViewById(R.id.avatar_layout), info.avatarDialog);
		// The upload runs asynchronously, so the wait is for the user's avatar field to be set.
		idleUntil(() -> AccountManager.getInstance().getCurrentUser().getAvatar() != null);
		String avatar = AccountManager.getInstance().getCurrentUser().getAvatar();
		assertTrue(avatar.startsWith(server.getBaseUrl() + "/file/"));

		// With the server down, the second upload fails and the earlier avatar URL must stay
		// unchanged.
		server.stop();
		pickAvatar(info, info.findViewById(R.id.avatar_layout), info.avatarDialog);
		toast(info, R.string.update_avatar_fail);
		assertEquals(avatar, AccountManager.getInstance().getCurrentUser().getAvatar());
	}

	@Test
	public void signingOutReturnsToTheGuideButAGuestIsOfferedToBindFirst() throws Exception {
		guest();
		synced();
		SetupActivity setup = open(SetupActivity.class, null);
		setup.findViewById(R.id.signout).performClick();
		// For a guest, the positive button opens the bind screen and keeps the session.
		click(setup, "SetupDialogFragment", AlertDialog.BUTTON_POSITIVE);
		assertEquals(BoundActivity.class.getName(), next(setup));
		assertTrue(AccountManager.getInstance().isLoggedIn());
		setup.findViewById(R.id.signout).performClick();
		// The negative button signs the guest out and returns to the guide.
		click(setup, "SetupDialogFragment", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LeadActivity.class.getName(), next(setup));
		assertFalse(AccountManager.getInstance().isLoggedIn());

		signInAsAmy();
		SetupActivity setup2 = open(SetupActivity.class, null);
		setup2.findViewById(R.id.signout).performClick();
		click(setup2, "SetupDialogFragment", AlertDialog.BUTTON_POSITIVE);
		// A user with an account gets no bind offer: positive signs out directly.
		Intent toLead = shadowOf(setup2).getNextStartedActivity();
		assertEquals(LeadActivity.class.getName(), toLead.getComponent().getClassName());
		int restart = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Only these two flags are masked out, so other flags on the intent don't affect the
		// check.
		assertEquals(restart, toLead.getFlags() & restart);
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}

	@Test
	public void aSignOutStopsTheResourceSyncAndTheNextSignInSyncsAgain() throws Exception {
		signInAsAmy();
		// Waits until the sync is mid-way, so the sign-out interrupts it.
		idleUntil(() -> "SYNCING_RECOMMENDED_HOT_RESOURCE".equals(ReflectionHelpers.getField(ResourceCache.getInstance(), "state").toString()));
		Object sync = ReflectionHelpers.getField(ResourceCache.getInstance(), "recommendedSyncTask");
		AccountManager.getInstance().logout();
		assertFalse(EventBus.getDefault().isRegistered(sync)); // else its late replies land in the next sign-in's sync
		signInAsAmy();
		// A hot count above zero shows the second sign-in's sync ran through its hot stage.
		idleUntil(() -> DialogueManager.getInstance().getHotCount() > 0);
	}

	@Test
	public void aRejectedTokenSignsOutAndTheKickoutDialogLeadsToTheGuide() throws Exception {
		signInAsAmy();
		// From here the server rejects the current tokens, so the next request is refused.
		server.expireTokens();
		UpdateIntroActivity edit = open(UpdateIntroActivity.class, null);
		((EditText) edit.findViewById(R.id.text)).setText("Going to London");
		shadowOf(edit).clickMenuItem(R.id.complete);
		idleUntil(() -> edit.getSupportFragmentManager().findFragmentByTag("OKCancelDialog") != null);
		// The refused request has already signed the user out when the kickout dialog appears.
		assertFalse(AccountManager.getInstance().isLoggedIn());
		click(edit, "OKCancelDialog", AlertDialog.BUTTON_POSITIVE);
		assertEquals(LeadActivity.class.getName(), next(edit));
	}

	@Test
	public void theGuidesPagesKeepTheirTextsWhenTheScreenTurns() throws Exception {
		// Recreated right after setup, so the pager's pages are rebuilt as the system would
		// rebuild them.
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the third page, re-created by the system
		Fragment third = lead.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		assertEquals(lead.getString(R.string.lead_3_title), ((TextView) third.getView().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aRequestSentJustBeforeItsScreenTurnsStillEndsIt() throws Exception {
		String mobile = "+8613800000001";
		// The code is requested directly, without the screens, and the wait lasts until the server
		// holds it.
		VerifyCodeLimiter.getInstance().requestVerifyCode(mobile, VerifyCodeType.VCODE_RESET_PASS);
		idleUntil(() -> server.codeFor(mobile) != null);
		// The extras are the ones the code screen would pass when it opens the password screen.
		Intent intent = new Intent().putExtra("ReqCode", MobileAction.FindPasswordByMobile.ordinal())
				.putExtra("mobile", mobile).putExtra("vcode", server.codeFor(mobile));
		ActivityController<SetPassWordActivity> screen = Robolectric.buildActivity(SetPassWordActivity.class, intent).setup();
		((EditText) screen.get().findViewById(R.id.pw)).setText("amy-new-pass");
		((EditText) screen.get().findViewById(R.id.pw_again)).setText("amy-new-pass");
		screen.get().findViewById(R.id.ok).performClick();
		// the screen turns before the answer is in
		SetPassWordActivity turned = screen.recreate().get();
		awaitFinish(turned);
		assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
		shadowOf(Looper.getMainLooper()).idle();
		// After the turn, the reply finished the new instance, and no fragment under the request's
		// tag is left.
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("ResetPasswordByMobile"));

		// the number screen turns while its code is asked for: the turned screen opens the code screen
		ActivityController<FillInMobileActivity> fill = Robolectric.buildActivity(FillInMobileActivity.class,
				new Intent().putExtra("ReqCode", MobileAction.SignupByMobile.ordinal())).setup();
		((EditText) fill.get().findViewById(R.id.mobile_edit)).setText("+8613922224444");
		shadowOf(fill.get()).clickMenuItem(R.id.next);
		FillInMobileActivity fillTurned = fill.recreate().get();
		idleUntil(() -> shadowOf(fillTurned).peekNextStartedActivityForResult() != null);
		// The turned number screen took over the pending request and opened the code screen.
		assertNull(fillTurned.getSupportFragmentManager().findFragmentByTag("GetVCode"));
	}

	@Test
	public void aSignInOrANameChangeSentJustBeforeTheScreenTurnsStillEndsIt() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.mobile_edit)).setText("13800000001");
		((EditText) login.get().findViewById(R.id.pw)).setText("amy-pass");
		login.get().findViewById(R.id.login).performClick();
		// The sign-in reply arrives after the turn and still ends the new instance with OK.
		LoginActivity turned = login.recreate().get();
		awaitFinish(turned);
		assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("LoginActivity"));

		ActivityController<UpdataNameActivity> edit = Robolectric.buildActivity(UpdataNameActivity.class).setup();
		((EditText) edit.get().findViewById(R.id.name)).setText("Amelia");
		shadowOf(edit.get()).clickMenuItem(R.id.complete);
		UpdataNameActivity turnedEdit = edit.recreate().get();
		awaitFinish(turnedEdit);
		// The name change survives the turn too; the turned screen returns the new name in its
		// result.
		assertEquals("Amelia", shadowOf(turnedEdit).getResultIntent().getStringExtra("name"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(turnedEdit.getSupportFragmentManager().findFragmentByTag("UpdateName"));
	}

	@Test
	public void theCodeCheckGoesOnWhenTheCodeScreenIsLeftOrTurnsMeanwhile() throws Exception {
		String mobile = "+8613911118888";
		// The code is requested up front, so the code screen is opened already holding a sent
		// code.
		VerifyCodeLimiter.getInstance().requestVerifyCode(mobile, VerifyCodeType.VCODE_SIGNUP);
		idleUntil(() -> server.codeFor(mobile) != null);
		Intent intent = new Intent().putExtra("ReqCode", MobileAction.SignupByMobile.ordinal()).putExtra("mobile", mobile);
		ActivityController<VcodeActivity> screen = Robolectric.buildActivity(VcodeActivity.class, intent).setup();
		// Home while the code is checked: an app for SDK 21 has its state saved before onStop
		enterCode(screen.get(), "0000");
		screen.pause().saveInstanceState(new Bundle()).stop();
		// Back from Home, the wrong-code reply still shows its toast on the returned screen.
		screen.restart().resume();
		toast(screen.get(), R.string.wrong_vcode);
		// the screen turns while the code is checked
		enterCode(screen.get(), server.codeFor(mobile));
		VcodeActivity turned = screen.recreate().get();
		idleUntil(() -> shadowOf(turned).peekNextStartedActivityForResult() != null);
		// The right code checked across the turn opens the profile screen for sign-up.
		assertEquals(PerfectUserInfoActivity.class.getName(), shadowOf(turned).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("VerifyVCode"));
	}

	@Test
	public void theSignOutQuestionShowingWhenTheScreenTurnsIsAskedAgain() throws Exception {
		signInAsAmy();
		synced();
		ActivityController<SetupActivity> screen = Robolectric.buildActivity(SetupActivity.class).setup();
		screen.get().findViewById(R.id.signout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the question goes with the screen it was asked on
		SetupActivity turned = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The turned screen shows no question until sign-out is tapped again.
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("SetupDialogFragment"));
		turned.findViewById(R.id.signout).performClick();
		click(turned, "SetupDialogFragment", AlertDialog.BUTTON_POSITIVE);
		// Asked again and confirmed, the sign-out goes to the guide as usual.
		assertEquals(LeadActivity.class.getName(), next(turned));
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}
}
