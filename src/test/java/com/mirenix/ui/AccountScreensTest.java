package com.mirenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ImageManager;
import com.mirenix.utils.VolleyApp;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The sign-in path from the launcher to the drawer, and the self-info screen, against the replacement server. */
@RunWith(AppTestRunner.class)
@Config(application = AccountScreensTest.NewProcessApp.class)
public class AccountScreensTest {
	/**
	 * The app's VolleyApp as a new process runs it. Robolectric makes the Application for every test but keeps class
	 * statics, so the event bus that VolleyApp configures before anyone registers is made anew first.
	 */
	public static class NewProcessApp extends VolleyApp {
		@Override
		public void onCreate() {
			try {
				Field bus = EventBus.class.getDeclaredField("defaultInstance");
				bus.setAccessible(true);
				bus.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			super.onCreate();
		}
	}

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = new BackendServer();
		System.setProperty("oral123.base_url", server.start());
		ImageManager.init(RuntimeEnvironment.getApplication());
		AccountManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("oral123.base_url");
	}

	private static void awaitFinish(Activity activity) throws InterruptedException {
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(activity.getClass().getSimpleName() + " did not finish", activity.isFinishing());
	}

	@Test
	public void launchThroughLoginToTheDrawerShowingTheUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(splash.isFinishing());

		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		lead.findViewById(R.id.login).performClick();
		IntentForResult toLogin = shadowOf(lead).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText("13800000001");
		((EditText) login.findViewById(R.id.pw)).setText("amy-pass");
		login.findViewById(R.id.login).performClick();
		awaitFinish(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		shadowOf(lead).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		Intent toMain = shadowOf(lead).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
		assertEquals("Amy", ((TextView) drawer.getChildAt(0).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void aWrongPasswordKeepsTheLoginScreenWithItsError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText("13800000001");
		((EditText) login.findViewById(R.id.pw)).setText("wrong-pass");
		login.findViewById(R.id.login).performClick();
		for (int i = 0; i < 1000 && login.loadingDialog != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(login.getString(R.string.err_login), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}

	@Test
	public void selfInfoChangesTheNicknameThroughTheServer() throws Exception {
		User amy = new User();
		amy.setMobile("+8613800000001");
		AccountManager.getInstance().requestUserPhone(amy, "amy-pass");
		for (int i = 0; i < 1000 && !AccountManager.getInstance().isLoggedIn(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		UpdateSelfInfoAcitvity info = Robolectric.buildActivity(UpdateSelfInfoAcitvity.class).setup().get();
		TextView nameText = (TextView) info.findViewById(R.id.name);
		assertEquals("Amy", nameText.getText().toString());

		info.findViewById(R.id.name_layout).performClick();
		IntentForResult toName = shadowOf(info).getNextStartedActivityForResult();
		UpdataNameActivity edit = Robolectric.buildActivity(UpdataNameActivity.class, toName.intent).setup().get();
		((EditText) edit.findViewById(R.id.name)).setText("Amelia");
		shadowOf(edit).clickMenuItem(R.id.complete);
		awaitFinish(edit);

		shadowOf(info).receiveResult(toName.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Amelia", nameText.getText().toString());
		assertEquals("Amelia", AccountManager.getInstance().getCurrentUser().getName());
	}
}
