package com.mirenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mirenix.ui.AppTestRunner;
import com.mirenix.ui.DetailActivity;
import com.mirenix.ui.DetailType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push message (the manifest's receiver, as Getui broadcasts it) opens the scene it names. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class) // VolleyApp configures EventBus once a JVM; the receiver needs none of its set-up
public class GetuiMsgReceiverTest {
	private Intent push(Application app, int action, String json) throws Exception {
		Intent intent = new Intent().setClassName(app, GetuiMsgReceiver.class.getName());
		intent.putExtra("action", action).putExtra("payload", json.getBytes("UTF-8"));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushOpensScene() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent detail = push(app, 10001, "{\"resource\":[{\"rid\":1,\"rver\":2}],\"scene\":7}");
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getLongExtra("id", 0));
		assertEquals(DetailType.PUSH_SCENE.ordinal(), detail.getIntExtra("type", -1));
		// another action, or a resource entry without its version, opens nothing
		assertNull(push(app, 10002, "{\"scene\":7}"));
		assertNull(push(app, 10001, "{\"resource\":[{\"rid\":1}],\"scene\":7}"));
	}
}
