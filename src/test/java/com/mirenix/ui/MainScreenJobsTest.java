/*
 * Drives the main screen and the screens it opens against a BackendServer started for each test.
 * The server's URL is put in the "oral123.base_url" system property. Each test signs in through
 * AccountManager, builds MainActivity, finds its page fragments and waits until their lists have
 * adapters, then clicks rows and checks the Intents recorded by Robolectric. Two tests register
 * the test object itself on the EventBus: one records subscriber failures in thrown, and the other
 * repoints the base URL when a LoginResponse arrives, to cut the network after sign-in. tearDown
 * logs out and drains the looper before it stops the server.
 */
package com.mirenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mirenix.ui.AccountScreensTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.minelor.backend.BackendServer;
import com.minelor.trump.api.DaoOperations;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.ScenesChangedEvent;
import com.minelor.trump.protocol.LoginResponse;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ImageManager;
import com.mirenix.utils.UiUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's pages against the replacement server: my courses, discovery, the hot scene and dialogue lists. */
@RunWith(AppTestRunner.class)
public class MainScreenJobsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = new BackendServer();
		// start returns the base URL. It is set before ImageManager.init, and the test logs out so
		// every test starts signed out.
		System.setProperty("oral123.base_url", server.start());
		ImageManager.init(RuntimeEnvironment.getApplication());
		AccountManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		AccountManager.getInstance().logout();
		// Lets the work posted by the logout run while the server is still up.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		// Cleared so a later test cannot reach a server that has stopped.
		System.clearProperty("oral123.base_url");
	}

	/** Signs Amy in and waits for the hot lists, which the sync fetches last, or for what is given. */
	private static void signInAsAmy(BooleanSupplier... until) throws InterruptedException {
		User amy = new User();
		amy.setMobile("+8613800000001");
		AccountManager.getInstance().requestSignin(amy, "amy-pass");
		// Only the first supplier is used. With none, the wait ends once DialogueManager reports
		// hot dialogues.
		idleUntil(until.length > 0 ? until[0] : () -> DialogueManager.getInstance().getHotCount() > 0);
	}

	private static MainActivity main() {
		// setup() takes the activity through create, start and resume. The idle then runs what
		// those steps posted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		// The pages are child fragments of the fragment in R.id.container. The first one of the
		// requested type is returned, and a missing page fails the test.
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView list(Fragment page, int id) throws InterruptedException {
		ListView list = (ListView) page.getView().findViewById(id);
		// A page sets its list adapter only once its data is in, so the lookup waits for it.
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The screen an activity started last, with the "id" and "type" extras it was sent. */
	private static Intent started(android.app.Activity from, Class<?> screen, long id, DetailType type) {
		// getNextStartedActivity removes the Intent it returns, so each call checks the next
		// screen started. A null type skips the extras, for screens opened without an id.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		if (type != null) {
			// The -1 defaults make a missing extra fail the comparison.
			assertEquals(id, intent.getLongExtra("id", -1));
			assertEquals(type.ordinal(), intent.getIntExtra("type", -1));
		}
		return intent;
	}

	@Test
	public void myCoursesShowLastScoreAndDateOpenInPracticeModeAndDelete() throws Exception {
		// a course practised in an earlier session, as the local database keeps it
		Calendar march5 = Calendar.getInstance();
		march5.set(2026, Calendar.MARCH, 5);
		// The score 85 is what the row later shows before the grade suffix. 101L is the same key
		// the final database check lists courses by.
		LocalCourse kept = new LocalCourse(null, 101L, 1L, null, march5.getTimeInMillis(), march5.getTimeInMillis(), 85, 502L, null);
		DaoOperations.saveLocalCourse(DatabaseManager.getInstance().getDaoSession(), kept);
		signInAsAmy();

		MainActivity main = main();
		MyCourseFragment courses = page(main, MyCourseFragment.class);
		ListView list = list(courses, R.id.list_view);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ordering dinner", text(row, R.id.title));
		assertEquals("85" + main.getString(R.string.grade), text(row, R.id.complete));
		// The row formats the course timestamp as month.day.
		assertEquals("03.05", text(row, R.id.time));

		list.performItemClick(row, 0, 0);
		// The course row opens DetailActivity with id 1, the scene id given to the saved course,
		// and the LOCAL_COURSE_ID type.
		Intent toDetail = started(main, DetailActivity.class, 1, DetailType.LOCAL_COURSE_ID);
		// the scene screen opens on its practice tab
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, toDetail).setup();
		assertEquals(2, ((ViewPager) detail.get().findViewById(R.id.pager)).getCurrentItem());
		// Back once the course is loaded, before the start tip shows: its wait ends with the screen
		idleUntil(() -> detail.get().findViewById(R.id.progress).getVisibility() == View.GONE);
		// The screen is taken down in lifecycle order. The timed idle then runs delayed posts for
		// 300 ms of looper time.
		detail.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		// long press, "Delete"
		list.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.delete), menu.getListView().getAdapter().getItem(0).toString());
		// Item 0 of the long-press menu is Delete. The adapter and the controller drop the course
		// at once, while the database row is polled because its removal may finish later.
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, LocalCourseController.getInstance().getCourseCount());
		idleUntil(() -> DaoOperations.listLocalCourses(DatabaseManager.getInstance().getDaoSession(), 101L).isEmpty());
	}

	@Test
	public void myCoursesAndDiscoveryRebuiltAfterTheirListsCameShowTheListsNotTheLoadingOverlay() throws Exception {
		signInAsAmy();
		MainActivity main = main();
		for (Fragment page : new Fragment[] {page(main, MyCourseFragment.class), page(main, DiscoveryFragment.class)}) {
			// The page must have its data before the detach, or the overlay check after the
			// reattach proves nothing.
			idleUntil(() -> page.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
			// as on a return from the back stack: the same fragment, a new view
			page.getFragmentManager().beginTransaction().detach(page).commit();
			page.getFragmentManager().executePendingTransactions();
			page.getFragmentManager().beginTransaction().attach(page).commit();
			page.getFragmentManager().executePendingTransactions();
			shadowOf(Looper.getMainLooper()).idle();
			// The rebuilt view has to hide the overlay from the data it already holds, because no
			// new list arrives to hide it.
			assertEquals(View.GONE, page.getView().findViewById(R.id.progress).getVisibility());
		}
	}

	@Test
	public void discoveryShowsRecommendedScenesAndDialoguesAndOpensThem() throws Exception {
		signInAsAmy();
		MainActivity main = main();
		DiscoveryFragment discovery = page(main, DiscoveryFragment.class);
		ListView list = list(discovery, R.id.discovery_listview);
		ListAdapter rows = list.getAdapter();
		// Rows 3 and 4 are the two recommended dialogues. The three rows before them include the
		// hot scene section, checked through the grid below.
		assertEquals(3 + 2, rows.getCount());
		AdapterView<?> grid = (AdapterView<?>) discovery.hotSceneView.findViewById(R.id.hot_scene_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected id is read from grid item 1, so the check does not depend on the server's
		// order.
		started(main, DetailActivity.class, ((SceneUpdate) grid.getAdapter().getItem(1)).getId(), DetailType.SCENE_ID);

		View dialogue = rows.getView(3, null, list);
		DialogueUpdate first = DialogueManager.getInstance().getRecommendedAt(0);
		// The title row shows the dialogue's scene title cut to 20 characters.
		assertEquals(UiUtils.ellipsize(SceneCache.getInstance().getScene(first.getSceneId()).getTitle(), 20), text(dialogue, R.id.title));
		assertEquals(AccountManager.getInstance().getUser(first.getUserId()).getName(), text(dialogue, R.id.name));
		dialogue.performClick();
		started(main, DetailActivity.class, first.getId(), DetailType.DIALOGUE_ID);

		// the row, recycled for a dialogue whose author isn't loaded yet, keeps no name or avatar of the last one
		AccountManager.getInstance().getUser(first.getUserId()).setAvatar(server.getBaseUrl() + "/file/avatar.jpg");
		rows.getView(3, dialogue, list);
		long author = DialogueManager.getInstance().getRecommendedAt(1).getUserId();
		((Map<?, ?>) ReflectionHelpers.getField(AccountManager.getInstance(), "usersById")).remove(author);
		// The adapter has to reuse the view it was given, or the checks below would look at a
		// fresh view.
		assertEquals(dialogue, rows.getView(4, dialogue, list));
		assertEquals("", text(dialogue, R.id.name));
		assertNull(((NetworkImageView) dialogue.findViewById(R.id.user_img)).getImageURL());
	}

	@Test
	public void theHotSceneListOpenedBeforeItsDataTakesAChangeNotice() throws Exception {
		// No sign-in happens here, so the list has no data when the change notice is posted.
		HotSceneMoreActivity more = Robolectric.buildActivity(HotSceneMoreActivity.class).setup().get();
		// While registered, this test gets a SubscriberExceptionEvent through onEvent if any
		// subscriber throws while it handles the notice.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new ScenesChangedEvent(Collections.singleton(1L)));
		EventBus.getDefault().unregister(this);
		assertNull(thrown);
		assertEquals(View.VISIBLE, more.findViewById(R.id.progress).getVisibility());
	}

	/**
	 * Stays null unless a subscriber threw while handling the posted event.
	 */
	private Throwable thrown;

	/**
	 * EventBus finds this handler by its name and parameter type.
	 */
	public void onEvent(SubscriberExceptionEvent e) {
		thrown = e.throwable;
	}

	@Test
	public void hotSceneListAddsACourseAndOpensTheScene() throws Exception {
		signInAsAmy();
		MainActivity main = main();
		DiscoveryFragment discovery = page(main, DiscoveryFragment.class);
		list(discovery, R.id.discovery_listview);
		// The discovery page's "more" text opens the hot scene list without id or type extras,
		// hence the null type below.
		discovery.hotSceneMoreView.findViewById(R.id.category_more_text).performClick();
		Intent intent = started(main, HotSceneMoreActivity.class, 0, null);
		HotSceneMoreActivity more = Robolectric.buildActivity(HotSceneMoreActivity.class, intent).setup().get();
		ListView list = (ListView) more.findViewById(R.id.list_view);
		// Header plus the two hot scenes.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);

		View row = list.getAdapter().getView(1, null, list);
		long sceneId = ((SceneUpdate) list.getAdapter().getItem(1)).getId();
		row.findViewById(R.id.add).performClick();
		// Adding a course takes effect at once, with no idle needed before the check.
		assertTrue(LocalCourseController.getInstance().hasLocalCourse(sceneId));
		// my courses, on the main screen beneath, lists it at once
		assertEquals(1, list(page(main, MyCourseFragment.class), R.id.list_view).getAdapter().getCount());
		// a scene without a publish time shows no date, also in a row that showed another scene's
		((SceneUpdate) list.getAdapter().getItem(2)).setPubTime(0L);
		assertEquals("", text(list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), null), R.id.time));
		// scrolled past the list's bar, the pinned bar opened and scrolled away at once: its poll ends
		more.onScroll(list, 1, 2, 3);
		more.findViewById(R.id.head_text).performClick();
		more.onScroll(list, 1, 2, 3);
		// After the sleep, every live thread's stack is searched; any frame of VisibilityPollTask
		// means a poll is still running.
		Thread.sleep(500);
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().equals(VisibilityPollTask.class.getName()))));

		// row is still the view bound to item 1, so the click opens sceneId.
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		started(more, DetailActivity.class, sceneId, DetailType.SCENE_ID);
	}

	@Test
	public void hotDialogueListFiltersByLevelTagAndSortAndOpensADialogue() throws Exception {
		signInAsAmy();
		MainActivity main = main();
		DiscoveryFragment discovery = page(main, DiscoveryFragment.class);
		list(discovery, R.id.discovery_listview);
		discovery.hotDialogueMoreView.findViewById(R.id.category_more_icon).performClick();
		Intent intent = started(main, HotDialogueMoreActivity.class, 0, null);
		HotDialogueMoreActivity more = Robolectric.buildActivity(HotDialogueMoreActivity.class, intent).setup().get();
		ListView list = (ListView) more.findViewById(R.id.list_view);
		// Header plus the two hot dialogues.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		ListAdapter rows = list.getAdapter();
		// newest first: dialogue 19 (scene 2) before 9
		assertEquals(19L, ((DialogueUpdate) rows.getItem(1)).getId().longValue());

		SelectLayout header = (SelectLayout) rows.getView(0, null, list);
		MyHorizontialListView sorts = (MyHorizontialListView) header.findViewById(R.id.select_sort);
		// Sort position 1 switches the order to most practised first.
		sorts.performItemClick(sorts.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// most practised first: 9 has a like
		assertEquals(9L, ((DialogueUpdate) rows.getItem(1)).getId().longValue());

		MyHorizontialListView levels = (MyHorizontialListView) header.findViewById(R.id.select_level);
		// Level position 2 keeps only dialogue 19.
		levels.performItemClick(levels.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 1, rows.getCount());
		assertEquals(19L, ((DialogueUpdate) rows.getItem(1)).getId().longValue());
		MyHorizontialListView types = (MyHorizontialListView) header.findViewById(R.id.select_type);
		int food = 1;
		while (TagCache.getInstance().getTag(food - 1).getId() != 2L) food++;
		types.performItemClick(types.getChildAt(food), food, food);
		shadowOf(Looper.getMainLooper()).idle();
		// level 2 and the tag Food: scene 2 has no Food, so nothing; level 1 and Food: dialogue 9 (scene 1)
		assertEquals(1, rows.getCount());

		levels.performItemClick(levels.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Level 1 with tag 2 leaves dialogue 9, which the click then opens.
		assertEquals(1 + 1, rows.getCount());
		rows.getView(1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		started(more, DetailActivity.class, 9, DetailType.DIALOGUE_ID);
	}

	@Test
	public void hotDialoguePinnedBarTakesTheListsChoiceAndFiltersFromAbove() throws Exception {
		signInAsAmy();
		// two dialogues published together with as many likes are both listed
		DialogueUpdate first = DialogueManager.getInstance().getRecommendedAt(0), second = DialogueManager.getInstance().getRecommendedAt(1);
		// Equal publish time and like count make the two dialogues tie under either sort, so both
		// must stay listed.
		second.setPubTime(first.getPubTime());
		second.setLcnt(first.getLcnt());
		HotDialogueMoreActivity more = Robolectric.buildActivity(HotDialogueMoreActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.list_view);
		idleUntil(() -> list.getAdapter() != null);
		SelectLayout header = (SelectLayout) list.getAdapter().getView(0, null, list);
		MyHorizontialListView sorts = (MyHorizontialListView) header.findViewById(R.id.select_sort);
		sorts.performItemClick(sorts.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Header plus both tied dialogues.
		assertEquals(1 + 2, list.getAdapter().getCount());

		// scrolled past the list's own bar: the choice as text; a tap on it pins the bar, which takes the choice
		more.onScroll(list, 1, 2, 3);
		TextView headText = (TextView) more.findViewById(R.id.head_text);
		assertEquals(View.VISIBLE, headText.getVisibility());
		assertEquals("Most popular", headText.getText().toString());
		headText.performClick();
		// The pinned bar is the first child of selectContainer, separate from the list's own
		// header.
		SelectLayout pinned = (SelectLayout) more.selectContainer.getChildAt(0);
		assertEquals(View.VISIBLE, more.selectContainer.getVisibility());
		int orange = more.getResources().getColor(R.color.orange_red);
		// The pinned sort strip turns position 1 orange_red once it has copied the list's choice;
		// that can happen later, so the test waits for it.
		idleUntil(() -> ((TextView) pinned.sortAdapter.getView(1, null, null).findViewById(R.id.text)).getCurrentTextColor() == orange);

		MyHorizontialListView levels = (MyHorizontialListView) pinned.findViewById(R.id.select_level);
		levels.performItemClick(levels.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// A choice made in the pinned bar closes it and filters the list.
		assertEquals(View.GONE, more.selectContainer.getVisibility());
		assertEquals(1 + 1, list.getAdapter().getCount());
		assertEquals(19L, ((DialogueUpdate) list.getAdapter().getItem(1)).getId().longValue());
		// The list's own header also highlights level position 2, so both bars agree.
		assertEquals(orange, ((TextView) header.levelAdapter.getView(2, null, null).findViewById(R.id.text)).getCurrentTextColor());
	}

	@Test
	public void discoveryKeepsAskingThroughANetworkErrorUntilTheListsArrive() throws Exception {
		// the connection drops right after the sign-in, before the lists are fetched
		EventBus.getDefault().register(this);
		// The wait ends at sign-in, not at the hot lists, which will now fail to load.
		signInAsAmy(AccountManager.getInstance()::isLoggedIn);
		DiscoveryFragment discovery = page(main(), DiscoveryFragment.class);
		ListView list = (ListView) discovery.getView().findViewById(R.id.discovery_listview);
		// Each round moves the looper clock 200 ms and sleeps 20 ms of wall time. This lets failed
		// requests come back and their retries come due.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertNull(list.getAdapter());
		assertEquals(View.VISIBLE, discovery.getView().findViewById(R.id.progress).getVisibility());

		pointAt(server.getBaseUrl());
		// The condition moves the looper clock on each check, so the retries scheduled after the
		// errors can run against the restored server.
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return list.getAdapter() != null;
		});
		assertEquals(3 + 2, list.getAdapter().getCount());
	}

	/**
	 * Called on the main thread for every LoginResponse while the test is registered. It points
	 * the app at a local port with no server, so the requests that follow fail.
	 */
	public void onEventMainThread(LoginResponse e) {
		pointAt("http://127.0.0.1:1");
	}

	private static void pointAt(String host) {
		System.setProperty("oral123.base_url", host);
		// ImageManager is initialised again after the property changes, as setUp does.
		ImageManager.init(RuntimeEnvironment.getApplication());
	}
}
