/*
 * Exercises the scene screen, DetailActivity with its scene, dialogue and practice tabs, against
 * BackendServer. openScene signs in, or creates a guest when no mobile is given, waits until scene
 * 1 is cached and builds the activity through a controller. The controller is kept in a field so
 * tests can restart or recreate the activity and tearDown can destroy it before stopServer.
 * Touches are made from MotionEvents, and time moves on two clocks: idle advances the paused main
 * looper, while Thread.sleep lets wall-clock time pass. Helpers chain these steps into recording,
 * holding and scoring, and tests check rows, spans, toasts, dialogs and LocalCourseController
 * state.
 */
package com.mirenix.ui;

import static com.mirenix.ui.PracticeRecordTest.startSignedIn;
import static com.mirenix.ui.PracticeRecordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.protocol.DialoguesChangedEvent;
import com.mirenix.utils.PlayState;
import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.mirenix.utils.UiUtils;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The scene screen (DetailActivity and its three tabs) against the replacement server. */
@RunWith(AppTestRunner.class)
public class DetailJobsTest {
	private BackendServer server;
	/**
	 * Kept so the tests can drive the lifecycle (pause, restart, recreate) and so tearDown can
	 * destroy the activity.
	 */
	private ActivityController<DetailActivity> controller;
	/**
	 * Reassigned after a recreate, because the controller then holds a new activity instance.
	 */
	private DetailActivity detail;

	@After
	public void tearDown() {
		// Null when a test failed or ended before the activity was built.
		if (controller != null) {
			// The activity is taken down before stopServer signs out and stops the server.
			controller.pause().stop().destroy();
		}
		AccountScreensTest.stopServer(server);
	}

	/**
	 * Only the looper clock moves: every task due within ms runs, and no wall time passes.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Signs in and opens scene 1 as a hot-scene click does; waits until the loading overlay is gone. */
	private void openScene(String mobile, String password) throws Exception {
		server = startSignedIn(mobile, password);
		// A null mobile means a guest: the account is created with createUser and the test waits
		// until it counts as logged in.
		if (mobile == null) {
			AccountManager.getInstance().createUser();
			waitFor(AccountManager.getInstance()::isLoggedIn);
		}
		// Scene 1 must be in SceneCache before the activity opens.
		waitFor(() -> SceneCache.getInstance().hasScene(1));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		// The scene id travels as a long and the DetailType as its ordinal.
		intent.putExtra("id", 1L).putExtra("type", DetailType.SCENE_ID.ordinal());
		controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		detail = controller.get();
		// The progress overlay turns GONE when the scene has loaded; idle(100) then lets layout
		// and posted work settle.
		waitFor(() -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
		idle(100);
	}

	/** A click, then the looper runs what it posted (a dialog's buttons post their click) and lays out. */
	private static void click(View view) {
		view.performClick();
		idle(100);
	}

	/**
	 * Tabs are indexed 0 for the scene, 1 for the dialogue and 2 for practice, as the tests use
	 * them.
	 */
	private android.support.v4.view.ViewPager pager() {
		return (android.support.v4.view.ViewPager) detail.findViewById(R.id.pager);
	}

	private ListView list(int id) {
		return (ListView) detail.findViewById(id);
	}

	@Test
	public void theSceneTabShowsInfoAndRankingAndAddsTheCourse() throws Exception {
		openScene("+8613800000001", "amy-pass");
		assertEquals("Ordering dinner", detail.getSupportActionBar().getTitle());
		assertEquals("A guest orders at a small restaurant.", ((TextView) detail.findViewById(R.id.intro)).getText().toString());
		assertEquals("Food ", ((TextView) detail.findViewById(R.id.tag)).getText().toString());
		ListView ranks = list(R.id.hot_scene_list);
		// The ranking holds a single entry at the start.
		assertEquals(1, ranks.getChildCount());
		View row = ranks.getChildAt(0);
		assertEquals("Amy", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// the dialogue and practice tabs hold the 4 lines (the practice list with its role header and a footer)
		assertEquals(4, list(R.id.list).getAdapter().getCount());
		// Four lines plus the role header and the footer give 6 adapter items.
		assertEquals(6, list(R.id.conversation_list).getAdapter().getCount());

		// add the scene to my courses, as the first-use tip over the button says, which then never shows again
		TipPopupManager tips = TipPopupManager.getInstance();
		// The tip shows on the screen's first use, before the button has been pressed.
		assertTrue(tips.isTipShowing(TipType.ADD_LOCAL_COURSE));
		View add = detail.findViewById(R.id.add);
		click(add);
		assertFalse(add.isEnabled());
		assertTrue(LocalCourseController.getInstance().hasCourse());
		assertFalse(tips.isTipShowing(TipType.ADD_LOCAL_COURSE));
		assertTrue(tips.isTipShown(TipType.ADD_LOCAL_COURSE));
	}

	/**
	 * The dialogue rows use plain colour backgrounds: white marks the playing line, and a second
	 * colour marks the rest.
	 */
	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void theDialogueTabPlaysLineByLineLikesAndLooksUpAWord() throws Exception {
		openScene("+8613800000001", "amy-pass");
		// Switching tabs and idling lets the dialogue fragment lay out its rows before they are
		// read.
		pager().setCurrentItem(1);
		idle(100);
		ListView lines = list(R.id.list);
		// a click on a line plays the partner's recording of it (2.2 s); the next line follows
		click(lines.getChildAt(0).findViewById(R.id.content));
		assertEquals(Color.WHITE, background(lines.getChildAt(0)));
		// 2300 ms passes the 2.2 s recording, so playback moves on: row 0 loses the white and row
		// 1 gains it.
		idle(2300);
		assertEquals(0xFFEEEEEE, background(lines.getChildAt(0)));
		assertEquals(Color.WHITE, background(lines.getChildAt(1)));

		// like, then unlike, my own dialogue that Ben likes
		TextView count = (TextView) detail.findViewById(R.id.praise_num);
		// The count starts at 1, from the other user's like. Each click waits for the server's
		// reply before the count changes.
		assertEquals("1", count.getText().toString());
		click(detail.findViewById(R.id.praise));
		waitFor(() -> "2".equals(count.getText().toString()));
		click(detail.findViewById(R.id.praise));
		waitFor(() -> "1".equals(count.getText().toString()));

		// a long press on "Good" shows its definition above the finger
		TextView first = (TextView) lines.getChildAt(0).findViewById(R.id.content);
		int[] at = new int[2];
		first.getLocationOnScreen(at);
		// The point lies 2 px plus 10 dp right and 20 dp down from the text's top-left corner,
		// inside the first word. The down event goes first, so the view has a touch position when
		// the long press runs.
		float x = at[0] + 2 + UiUtils.dpToPx(detail, 10), y = at[1] + 2 + UiUtils.dpToPx(detail, 20);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		first.dispatchTouchEvent(down);
		first.performLongClick();
		idle(10);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup shows the word in lower case, though the line reads "Good".
		assertEquals("good", ((TextView) popup.getContentView().findViewById(R.id.wd_word)).getText().toString());
		// Releasing the finger closes the popup.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void aGuestIsAskedToBindAMobileBeforeLikingOrRanking() throws Exception {
		openScene(null, null);
		pager().setCurrentItem(1);
		idle(100);
		click(detail.findViewById(R.id.praise));
		// Confirming the guest prompt opens BoundActivity, and the like is not sent, so the count
		// stays at 1.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(BoundActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", ((TextView) detail.findViewById(R.id.praise_num)).getText().toString());

		// the guest's first score offers the ranking, which asks for a mobile as well
		pager().setCurrentItem(2);
		idle(100);
		record(tab(PracticeFragment.class), 1, 2000);
		record(tab(PracticeFragment.class), 3, 1100);
		click(finishAndScore().getButton(DialogInterface.BUTTON_POSITIVE));
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(BoundActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The guest's score is not added, so the ranking keeps its single entry.
		assertEquals(1, LocalCourseController.getInstance().getCurrentCourse().getRanks().size());
	}

	/**
	 * Returns the first attached fragment of the given type, or null when that tab has not been
	 * created yet.
	 */
	private <T> T tab(Class<T> type) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Scrolls to my line, picks it and holds the record button: a take of ms on the looper clock, a hold of 0.9 s on the wall clock. */
	private static void record(PracticeFragment practice, int line, long ms) throws Exception {
		// Line n sits at list position n + 1.
		practice.listView.setSelection(line + 1); // scrolled to the top (below the heads)
		idle(100);
		// Clicking a line's text picks it as the current line before the record button is held.
		click(practice.getItemView(line).findViewById(R.id.drill_content));
		long t = SystemClock.uptimeMillis();
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The take's length passes on the looper clock, while the 900 ms sleep passes on the wall
		// clock.
		idle(ms);
		Thread.sleep(900);
		t = SystemClock.uptimeMillis();
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The score button, then a tap on the one-time overlay that explains the word colours: the score dialog. */
	private AlertDialog finishAndScore() {
		// The score button first shows an overlay window. The last view added to the window
		// manager is that overlay, and tapping it brings up the score dialog.
		click(detail.findViewById(R.id.release_button));
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
		click(overlays.get(overlays.size() - 1));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Ben adds the scene to his courses, which keep his score and takes, and takes the waiter's role: the first head, lines 0 and 2. */
	private PracticeFragment practiseAsTheWaiter() throws Exception {
		openScene("+8613800000002", "ben-pass");
		// Adding the course first makes the score and the takes persist.
		click(detail.findViewById(R.id.add));
		pager().setCurrentItem(2);
		idle(100);
		PracticeFragment practice = tab(PracticeFragment.class);
		// The first child of the list's first row is the first role head; clicking it picks the
		// waiter's role.
		click(((ViewGroup) practice.listView.getChildAt(0)).getChildAt(0));
		return practice;
	}

	@Test
	public void practiseARoleScoreRankContinueAndResume() throws Exception {
		PracticeFragment practice = practiseAsTheWaiter();
		LocalCourseController course = LocalCourseController.getInstance();
		assertEquals(501, course.getActiveRoleId());
		// Only rows of my own role carry the record_top layout.
		assertTrue(practice.getItemView(0).findViewById(R.id.record_top) != null);
		// the partner's line plays the published take, then my own take plays back
		click(practice.getItemView(1).findViewById(R.id.drill_content));
		// Picking the partner's line starts playback at once.
		assertEquals(PlayState.PLAYING, practice.playback.state);
		record(practice, 0, 1800);
		record(practice, 2, 1000);
		click(practice.getItemView(0).findViewById(R.id.drill_content));
		assertEquals(PlayState.PLAYING, practice.playback.state);

		// finishing colours my words (the take covered the first 82% of line 0), explains the colours once, then scores
		AlertDialog score = finishAndScore();
		Spanned text = (Spanned) ((TextView) practice.getItemView(0).findViewById(R.id.drill_content)).getText();
		ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(detail.getResources().getColor(R.color.syj_green), colours[0].getForegroundColor());
		assertEquals(detail.getResources().getColor(R.color.syj_red), colours[colours.length - 1].getForegroundColor());
		assertEquals(detail.getString(R.string.tip_prompt2), ((TextView) score.findViewById(R.id.prompt)).getText().toString());

		// rank it: the server places it second
		AccountScreensTest.resetToastClock();
		click(score.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> detail.getString(R.string.ranking_succ).equals(ShadowToast.getTextOfLatestToast()));
		// The server's ranking for this scene grows from 1 to 2 entries.
		assertEquals(2, course.getCurrentCourse().getRanks().size());

		// a second finish shows the score at once; continuing leaves the takes as they are
		click(detail.findViewById(R.id.release_button));
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(again != score && again.isShowing());
		click(again.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(again.isShowing());
		assertEquals(1, course.getRecordState(2));

		// leaving the screen and coming back restores my role and takes
		controller.pause().stop();
		// Pausing, stopping, restarting and resuming reloads the screen, so the progress overlay
		// is awaited again.
		controller.restart().resume();
		waitFor(() -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
		idle(100);
		assertEquals(501, course.getActiveRoleId());
		assertEquals(View.VISIBLE, tab(PracticeFragment.class).getItemView(2).findViewById(R.id.record).getVisibility());

		// my ranking entry (second) opens my published take in the dialogue tab
		pager().setCurrentItem(0);
		idle(100);
		// Row 1 is the second ranking entry, which holds my score.
		click(list(R.id.hot_scene_list).getChildAt(1));
		waitFor(() -> pager().getCurrentItem() == 1);
		// The dialogue now shown is the one stored with my ranking entry.
		assertEquals(course.getCurrentCourse().getRanks().get(1).getDialogueId(), course.getCurrentDialogue().getId());
		assertEquals(View.VISIBLE, list(R.id.list).getChildAt(2).findViewById(R.id.record).getVisibility());
	}

	/** Holds the record button for ms on both clocks, sliding up by dy before the release. */
	private static void hold(PracticeFragment practice, long ms, float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - dy, 0));
		idle(ms);
		Thread.sleep(ms);
		t = SystemClock.uptimeMillis();
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - dy, 0));
	}

	@Test
	public void aTakeAfterWhichTheNextLineIsBelowTheListsEndLeavesTheAppResponsive() throws Exception {
		PracticeFragment practice = practiseAsTheWaiter();
		// the partner's line 1 plays, then my line 2 is picked; a hold too short, then one slid away, keep nothing
		click(practice.getItemView(1).findViewById(R.id.drill_content));
		idle(3000);
		assertEquals(2, practice.playback.index);
		// A 150 ms hold is too short and a 1500 ms hold slid 300 px up is cancelled, so neither
		// keeps a take.
		hold(practice, 150, 0);
		hold(practice, 1500, 300);
		assertTrue(LocalCourseController.getInstance().getRecordState(2) != 1);
		// a kept take picks line 3, whose row is below the list's end while line 2's row is tall
		hold(practice, 1500, 0);
		assertEquals(1, LocalCourseController.getInstance().getRecordState(2));
		assertEquals(3, practice.playback.index);
		assertNull(practice.getItemView(3));
		// the list comes to rest within a bounded number of looper tasks, with line 3 in view
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		// The 10000-task bound makes a list that keeps posting work fail the isIdle check instead
		// of hanging the test.
		for (int i = 0; i < 10000 && !main.isIdle(); i++) {
			main.runOneTask();
		}
		assertTrue(main.isIdle());
		assertTrue(practice.getItemView(3) != null);
	}

	@Test
	public void theScoreOutlivesARotationAndStillRanks() throws Exception {
		// in my courses, so my takes outlive the rotation as well
		PracticeFragment practice = practiseAsTheWaiter();
		record(practice, 0, 1800);
		record(practice, 2, 1000);
		finishAndScore();
		// recreate stands for a rotation: the old activity is destroyed and a new one built.
		controller.recreate();
		detail = controller.get();
		idle(100);
		// The score dialog is shown again by the new activity, and its text is checked once more.
		AlertDialog score = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(score.isShowing());
		assertEquals(detail.getString(R.string.tip_prompt2), ((TextView) score.findViewById(R.id.prompt)).getText().toString());
		AccountScreensTest.resetToastClock();
		click(score.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> detail.getString(R.string.ranking_succ).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusedStepsAndANetworkErrorLeaveTheScreenAsItWas() throws Exception {
		// Ben opens the scene without adding the course.
		openScene("+8613800000002", "ben-pass");
		pager().setCurrentItem(2);
		idle(100);
		PracticeFragment practice = tab(PracticeFragment.class);
		// scoring before my lines are recorded
		AccountScreensTest.resetToastClock();
		// Scoring with my lines unrecorded shows only a toast, and no dialog is created.
		click(detail.findViewById(R.id.release_button));
		assertEquals(detail.getString(R.string.practice_not_finished), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// recording while the partner's line plays
		click(practice.getItemView(0).findViewById(R.id.drill_content));
		AccountScreensTest.resetToastClock();
		long t = SystemClock.uptimeMillis();
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(detail.getString(R.string.not_your_turn), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, practice.findRecordTopLayout(practice.getItemView(1)).getVisibility());

		// a like that can't reach the server
		server.stop();
		pager().setCurrentItem(1);
		idle(100);
		click(detail.findViewById(R.id.praise));
		DialogueFragment dialogue = tab(DialogueFragment.class);
		waitFor(() -> dialogue.loadingDialog == null);
		assertEquals("1", ((TextView) detail.findViewById(R.id.praise_num)).getText().toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void aPressWhileMyLineIsOffScreenOnlyScrollsToIt() throws Exception {
		openScene("+8613800000001", "amy-pass");
		pager().setCurrentItem(2);
		idle(100);
		PracticeFragment practice = tab(PracticeFragment.class);
		record(practice, 1, 2000);
		// the partner's line 2 plays, then my line 3 is next; on a phone held sideways it is out of sight at the list's top
		idle(3000);
		assertEquals(3, practice.playback.index);
		practice.listView.setSelection(0);
		idle(100);
		assertNull(practice.getItemView(3));
		// a press there takes the list to it, and its release keeps nothing
		long t = SystemClock.uptimeMillis();
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The release carries an event time 1000 ms later but moves no clock.
		practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(0, LocalCourseController.getInstance().getRecordState(3));
		assertEquals(1, LocalCourseController.getInstance().getRecordState(1));
	}

	@Test
	public void theSceneTabTakesAChangeNoticeBeforeItsSceneHasLoaded() throws Exception {
		// The scene is not awaited here, so the activity opens while the scene is still loading.
		server = startSignedIn("+8613800000001", "amy-pass");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("id", 1L).putExtra("type", DetailType.SCENE_ID.ordinal());
		controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		detail = controller.get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.progress).getVisibility());
		// the sync announces new dialogues while the scene still loads
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new DialoguesChangedEvent(Collections.singleton(9L)));
		EventBus.getDefault().unregister(this);
		assertNull(thrown);
		waitFor(() -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
		// After loading finishes, the ranking still shows its single entry, so the early notice
		// did not disturb it.
		assertEquals(1, list(R.id.hot_scene_list).getAdapter().getCount());
	}

	/**
	 * Set only by onEvent; it stays null when no subscriber threw.
	 */
	private Throwable thrown;

	/**
	 * EventBus finds this handler by its public onEvent name and its single parameter type.
	 */
	public void onEvent(SubscriberExceptionEvent e) {
		thrown = e.throwable;
	}
}
