/*
 * Builds SetupActivity before each test and clicks its rows. Each test checks either the screen
 * the row starts or the effect on preferences, toasts and dialogs. open follows the started Intent
 * into a freshly built screen. The update check is steered by the update agent's
 * LATEST_VERSION_PROPERTY, which tearDown clears. setUp zeroes ToastHelper's private lastToastTime
 * so toast checks do not depend on a toast shown by an earlier test.
 */
package com.mirenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirenix.utils.PreferencesHelper;
import com.mirenix.utils.ToastHelper;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's rows: notices (push on/off), feedback, version and update check, about, copyright. */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {
	private SetupActivity setup;

	@Before
	public void setUp() throws Exception {
		setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// lastToastTime is private, so it is reached by reflection on the ToastHelper singleton.
		Field lastToast = ToastHelper.class.getDeclaredField("lastToastTime");
		lastToast.setAccessible(true);
		lastToast.setLong(ToastHelper.getInstance(), 0);
	}

	@After
	public void tearDown() {
		System.clearProperty(UmengUpdateAgent.LATEST_VERSION_PROPERTY);
	}

	/**
	 * Clicks a row, takes the Intent it started, checks its target class and builds that screen
	 * from the same Intent.
	 */
	private <T extends android.app.Activity> T open(int row, Class<T> screen) {
		setup.findViewById(row).performClick();
		Intent intent = shadowOf(setup).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int shownResId(View v) {
		// Reports the drawable resource the view's background was created from, through its
		// Robolectric shadow.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pushIsOnFromTheFirstRunAndTheNoticeSwitchTurnsItOffAndOn() {
		NoticeActivity notice = open(R.id.push_layout, NoticeActivity.class);
		// With nothing stored yet, push shows as on.
		assertEquals(R.drawable.checkbox_on, shownResId(notice.pushSwitch));
		notice.pushSwitch.performClick();
		// The default true means only a stored false passes this check. The later check uses a
		// default of false, so only a stored true passes.
		assertFalse(PreferencesHelper.getInstance().getBoolean("PushOn", true));
		assertEquals(R.drawable.checkbox_off, shownResId(notice.pushSwitch));
		// A newly built screen must read the stored choice rather than the first-run default.
		NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals(R.drawable.checkbox_off, shownResId(again.pushSwitch));
		again.pushSwitch.performClick();
		assertTrue(PreferencesHelper.getInstance().getBoolean("PushOn", false));
	}

	@Test
	public void feedbackOpensAMessageToSend() {
		setup.findViewById(R.id.feedback_layout).performClick();
		// The chooser is started through the application, not the activity, so the application's
		// shadow records it.
		Intent chooser = shadowOf(setup.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void theVersionRowShowsTheInstalledVersionAndChecksForANewerOne() {
		assertEquals("1.0", ((TextView) setup.findViewById(R.id.version)).getText().toString());
		setup.findViewById(R.id.version_layout).performClick();
		// The loading dialog exists while the check is pending and is gone once the looper has run
		// the answer.
		assertNotNull(setup.loadingDialog);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(setup.loadingDialog);
		assertEquals(setup.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
		// With no newer version, only a toast shows and no alert dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// "2" is newer than the installed "1.0", so the next check shows the update dialog.
		System.setProperty(UmengUpdateAgent.LATEST_VERSION_PROPERTY, "2");
		setup.findViewById(R.id.version_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertNull(setup.loadingDialog);
	}

	@Test
	public void anUpdateCheckPendingWhenTheScreenTurnsIsAnsweredOnTheTurnedScreen() {
		ActivityController<SetupActivity> screen = Robolectric.buildActivity(SetupActivity.class).setup();
		screen.get().findViewById(R.id.version_layout).performClick();
		// recreate replaces the activity before the pending check answers. The answer must then
		// reach the new screen, and the "CheckUpdate" fragment must be removed afterwards.
		SetupActivity turned = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(turned.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("CheckUpdate"));
	}

	@Test
	public void aboutAndCopyrightShowTheirPages() {
		// Each page opens its own WebView and loads a fixed page, checked through the shadow's
		// last loaded URL.
		WebView about = (WebView) open(R.id.about_layout, AboutActivity.class).findViewById(R.id.about_oral123);
		assertEquals("http://www.speakapp.example/contactus.html", shadowOf(about).getLastLoadedUrl());
		WebView copyright = (WebView) open(R.id.copyright_layout, CopyrightActivity.class).findViewById(R.id.copyright_oral123);
		assertEquals("http://www.speakapp.example/copyright.html", shadowOf(copyright).getLastLoadedUrl());
	}
}
