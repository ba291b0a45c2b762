package com.mirenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ImageManager;
import com.mirenix.ui.AppTestRunner;
import com.mirenix.ui.DetailActivity;
import com.mirenix.ui.DetailType;
import com.mirenix.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push message (to the manifest's receiver, as Getui broadcasts it) syncs stale resources and opens its scene. */
@RunWith(AppTestRunner.class)
public class GetuiMsgReceiverTest {
	private final BackendServer server;

	public GetuiMsgReceiverTest() throws Exception {
		server = new BackendServer();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("oral123.base_url");
	}

	private static Intent push(Application app, int action, String json) throws Exception {
		Intent intent = new Intent().setClassName(app, GetuiMsgReceiver.class.getName());
		intent.putExtra("action", action).putExtra("payload", json.getBytes("UTF-8"));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushOpensItsScene() throws Exception {
		System.setProperty("oral123.base_url", server.start());
		Application app = RuntimeEnvironment.getApplication();
		ImageManager.init(app);
		User amy = new User();
		amy.setMobile("+8613800000001");
		AccountManager.getInstance().requestSignin(amy, "amy-pass");
		for (int i = 0; i < 1000 && !AccountManager.getInstance().isLoggedIn(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// another action, or a resource entry without its version, opens nothing
		assertNull(push(app, 10002, "{\"scene\":2}"));
		assertNull(push(app, 10001, "{\"resource\":[{\"rid\":6}],\"scene\":2}"));

		Intent detail = push(app, 10001, "{\"resource\":[{\"rid\":6,\"rver\":99}],\"scene\":2}");
		assertEquals(DetailType.PUSH_SCENE.ordinal(), detail.getIntExtra("type", -1));
		DetailActivity scene = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		for (int i = 0; i < 1000 && scene.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.GONE, scene.findViewById(R.id.progress).getVisibility());
		assertEquals("At passport control", String.valueOf(scene.getSupportActionBar().getTitle()));
	}
}
