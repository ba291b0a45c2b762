package com.mirenix.ui;

import static com.mirenix.ui.PracticeRecordTest.startSignedIn;
import static com.mirenix.ui.PracticeRecordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;
import com.mirenix.utils.UiUtils;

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

	private android.support.v4.view.ViewPager pager() {
		return (android.support.v4.view.ViewPager) detail.findViewById(R.id.pager);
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
		waitFor(() -> pager().getCurrentItem() == 1);
	}

	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void theDialogueTabPlaysLineByLineLikesAndLooksUpAWord() throws Exception {
		openScene("+8613800000001", "amy-pass");
		pager().setCurrentItem(1);
		idle(100);
		ListView lines = list(R.id.list);
		// a click on a line plays the partner's recording of it (2.2 s); the next line follows
		lines.getChildAt(0).findViewById(R.id.content).performClick();
		assertEquals(Color.WHITE, background(lines.getChildAt(0)));
		idle(2300);
		assertEquals(0xFFEEEEEE, background(lines.getChildAt(0)));
		assertEquals(Color.WHITE, background(lines.getChildAt(1)));

		// like, then unlike, my own dialogue that Ben likes
		TextView count = (TextView) detail.findViewById(R.id.praise_num);
		assertEquals("1", count.getText().toString());
		detail.findViewById(R.id.praise).performClick();
		waitFor(() -> "2".equals(count.getText().toString()));
		detail.findViewById(R.id.praise).performClick();
		waitFor(() -> "1".equals(count.getText().toString()));

		// a long press on "Good" shows its definition above the finger
		TextView first = (TextView) lines.getChildAt(0).findViewById(R.id.content);
		int[] at = new int[2];
		first.getLocationOnScreen(at);
		float x = at[0] + 2 + UiUtils.dpToPx(detail, 10), y = at[1] + 2 + UiUtils.dpToPx(detail, 20);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		first.dispatchTouchEvent(down);
		first.performLongClick();
		idle(10);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("good", ((TextView) popup.getContentView().findViewById(R.id.wd_word)).getText().toString());
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
		assertFalse(popup.isShowing());
	}
}
