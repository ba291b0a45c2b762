package com.mirenix.ui;

import static com.mirenix.ui.PracticeRecordTest.startSignedIn;
import static com.mirenix.ui.PracticeRecordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The scene screen (DetailActivity and its three tabs) against the replacement server. */
@RunWith(AppTestRunner.class)
public class DetailJobsTest {
	private BackendServer server;
	private ActivityController<DetailActivity> controller;
	private DetailActivity detail;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		AccountManager.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Signs in and opens scene 1 as a hot-scene click does; waits until the loading overlay is gone. */
	private void openScene(String mobile, String password) throws Exception {
		server = startSignedIn(mobile, password);
		waitFor(() -> SceneCache.getInstance().hasScene(1));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("id", 1L).putExtra("type", DetailType.SCENE_ID.ordinal());
		controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		detail = controller.get();
		waitFor(() -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
		idle(100);
	}

	private ListView list(int id) {
		return (ListView) detail.findViewById(id);
	}

	@Test
	public void theSceneTabShowsInfoAndRankingAddsTheCourseAndOpensAnEntry() throws Exception {
		openScene("+8613800000001", "amy-pass");
		assertEquals("Ordering dinner", detail.getSupportActionBar().getTitle());
		assertEquals("A guest orders at a small restaurant.", ((TextView) detail.findViewById(R.id.intro)).getText().toString());
		assertEquals("Food ", ((TextView) detail.findViewById(R.id.tag)).getText().toString());
		ListView ranks = list(R.id.hot_scene_list);
		assertEquals(1, ranks.getChildCount());
		View row = ranks.getChildAt(0);
		assertEquals("Amy", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(4, list(R.id.list).getAdapter().getCount());

		// add the scene to my courses
		View add = detail.findViewById(R.id.add);
		add.performClick();
		assertFalse(add.isEnabled());
		assertTrue(LocalCourseController.getInstance().hasCourse());

		// the ranking entry opens its recording in the dialogue tab
		row.performClick();
		waitFor(() -> ((android.support.v4.view.ViewPager) detail.findViewById(R.id.pager)).getCurrentItem() == 1);
	}
}
