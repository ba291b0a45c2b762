/*
 * The app's host, in Robolectric, doing what a phone and its launcher do: starts the replacement server
 * (BackendServer) and points the app's hosts at it (property oral123.base_url, read by ImageManager), lets
 * Robolectric create the manifest's application (VolleyApp), launches the manifest's launcher activity by its launch
 * intent, then each activity the app starts, and prints each screen it reaches. Not a test (Surefire's default
 * includes skip it); run it with: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.mirenix.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.minelor.backend.BackendServer;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app without a device: the loop stops once an idled screen starts no further activity,
 * so a screen that starts its next activity more than five seconds after setup ends the run there.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer();
		System.setProperty("oral123.base_url", server.start());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("StartApp: app " + app.getClass().getName() + ", server " + server.getBaseUrl());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Robolectric.buildActivity(cls, intent).setup();
			System.out.println("StartApp: screen " + cls.getSimpleName());
			shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
			intent = shadowOf(app).getNextStartedActivity();
		}
	}
}
