/*
 * Takes a scene course through LocalCourseController against a local BackendServer, in the order
 * the scene screen uses. setUp registers the caches and managers once with EventBus priority 50,
 * so they handle responses before this test's collector. It then initialises the controller and
 * signs in as the seeded user ben before every test. Many results arrive with tag 0, so await
 * removes each event it returns, and successive waits on the same tag receive successive events.
 * The tests cover practising, scoring, resuming and submitting a course, fetching a cached
 * practice's missing file, and loading hot data for a user who has no courses.
 */
package com.minelor.trump.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.minelor.backend.BackendServer;
import com.minelor.trump.api.ReadSceneHelper;
import com.minelor.trump.loading.HotDataLoader;
import com.minelor.trump.loading.RecordFetcher;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.Rank;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.BaseResponse;
import com.minelor.trump.protocol.CourseBundleResponse;
import com.minelor.trump.protocol.LessonListResponse;
import com.minelor.trump.protocol.LoginResponse;
import com.minelor.trump.protocol.SceneLoadedEvent;
import com.minelor.trump.protocol.PrepareCourseResultEvent;
import com.minelor.trump.protocol.StartCourseResultEvent;
import com.minelor.trump.protocol.ScoreResponse;
import com.minelor.trump.protocol.PracticeLoadedEvent;
import com.minelor.trump.util.ImageManager;
import com.mirenix.ui.AppTestRunner;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A course through LocalCourseController as the scene screen calls it, against the replacement server. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CourseFlowTest {
	private BackendServer server;
	private final List<BaseResponse> events = new ArrayList<BaseResponse>();

	public void onEventMainThread(BaseResponse e) {
		events.add(e);
	}

	/**
	 * Priority 50 delivers events to these managers before subscribers registered at the default
	 * priority, such as this test.
	 */
	private static void register(Object manager) {
		if (!EventBus.getDefault().isRegistered(manager)) {
			EventBus.getDefault().register(manager, 50);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new BackendServer();
		System.setProperty("oral123.base_url", server.start());
		Context context = RuntimeEnvironment.getApplication();
		DatabaseManager.getInstance().init(context, "oral123.db");
		// Sets the storage root used for recordings and downloaded files.
		StorageUtil.initRootPath(context);
		ImageManager.init(context);
		if (!EventBus.getDefault().isRegistered(AccountManager.getInstance())) {
			AccountManager.getInstance().register(context);
		}
		for (Object m : new Object[] { SceneCache.getInstance(), TagCache.getInstance(),
				DialogueManager.getInstance(), PracticeCache.getInstance() }) {
			register(m);
		}
		// The controller's registration shows that init has already run in this JVM, so init
		// happens only once.
		if (!EventBus.getDefault().isRegistered(LocalCourseController.getInstance())) {
			LocalCourseController.getInstance().init(context);
		}
		AccountManager.getInstance().logout();
		EventBus.getDefault().register(this);
		User ben = new User();
		ben.setMobile("+8613800000002");
		assertEquals(0, await(LoginResponse.class, AccountManager.getInstance().requestSignin(ben, "ben-pass")).getCode());
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		server.stop();
	}

	private <T extends BaseResponse> T await(Class<T> type, int tag) throws InterruptedException {
		// Allows up to 1500 rounds, about fifteen seconds, because the course flow makes several
		// server requests.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (BaseResponse e : events) {
				if (type.isInstance(e) && e.getTag() == tag) {
					// Removal is safe because the method returns right away, and it keeps the next
					// wait on tag 0 from getting the same event.
					events.remove(e);
					return type.cast(e);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + type.getSimpleName() + " for tag " + tag);
	}

	@Test
	public void practiseOneRoleScoreResumeAndSubmitToTheRanking() throws Exception {
		LocalCourseController lcc = LocalCourseController.getInstance();
		// A return of 1 means the work was started; the result arrives later as an event with tag
		// 0.
		assertEquals(1, lcc.prepareCourse(1));
		assertEquals(0, await(PrepareCourseResultEvent.class, 0).getCode());
		// Once the scene is cached, a fetch of it has nothing to ask and reports at once.
		assertEquals(1, new RecordFetcher(1, 0).start());
		assertEquals(0, await(PrepareCourseResultEvent.class, 0).getCode());
		assertEquals(1, lcc.startScene(1));
		assertEquals(0, await(StartCourseResultEvent.class, 0).getCode());
		assertEquals(0, lcc.createCourse());

		// The guest's role (502) has lines 1 and 3, of 2400 and 1300 ms; each take is 80% as long.
		assertEquals(502, lcc.getActiveRoleId());
		// Pairs of line number and take length in ms: 2400 × 0.8 = 1920 and 1300 × 0.8 = 1040.
		int[][] takes = { { 1, 1920 }, { 3, 1040 } };
		for (int[] take : takes) {
			assertEquals(0, lcc.startRecord(take[0]));
			SystemClock.sleep(take[1]);
			assertEquals(0, lcc.stopRecord(take[0], true));
		}
		// Both of the guest role's lines now have takes.
		assertTrue(lcc.isAllRecorded());
		// 0.9 * (0.94 * 80) + 8 for the time: 75, second behind the seeded 85.
		ScoreResult result = lcc.evaluate();
		assertEquals(75, result.score);
		// Rank 2 puts the score behind the seeded 85.
		assertEquals(2, result.rank);
		assertTrue(result.isNewBest);
		assertEquals(1, lcc.getCourseCount());
		assertEquals(75, lcc.getCourseAt(0).getLastPracticeScore().intValue());

		// Leaving the scene keeps the takes; opening it again restores them.
		lcc.abandonStart();
		// On this second start the scene opens at once and returns 0, so no StartCourseResultEvent
		// is awaited.
		assertEquals(0, lcc.startScene(1));
		assertEquals(502, lcc.getActiveRoleId());
		assertEquals(1, lcc.getRecordState(1));
		assertEquals(1, lcc.getRecordState(3));

		// The submit's ScoreResponse arrives with tag 0 and carries the score of 75 that was
		// evaluated above.
		assertEquals(1, lcc.submit());
		ScoreResponse submitted = await(ScoreResponse.class, 0);
		assertEquals(0, submitted.getCode());
		assertEquals(75, submitted.getScore());
		assertTrue(new File(lcc.getCourse(1).getLastRecordPath()).isFile());
		int tag = ReadSceneHelper.readScenes(new HashSet<Long>(Arrays.asList(1L)), 8);
		List<Rank> ranks = await(LessonListResponse.class, tag).getLessons().get(0).getRanks();
		// Index 0 still holds the seeded 85, so the submitted 75 comes second.
		assertEquals(75, ranks.get(1).getScore().intValue());
		// Opening the new ranking entry plays the guest's lines from the published take.
		assertEquals(0, lcc.prepareRecord(ranks.get(1).getDialogueId()));
		assertEquals(1, lcc.isRecordExist(502, 3));
		// The scheduler's hourly refresh of the course's scene (a compact read) completes.
		events.clear();
		assertEquals(1, SceneCache.getInstance().requestScene(1, true, false));
		assertEquals(0, await(SceneLoadedEvent.class, 0).getCode());
	}

	@Test
	public void aCachedPracticeWithoutItsFileGetsItOnSync() throws Exception {
		// The waiter's take of dialogue 9 is cached with its remote path but no local file.
		String path = System.getProperty("oral123.base_url") + "/file/p11.oc";
		PracticeCache.getInstance().cachePractice(new Practice(11L, 101L, 1L, 501L, path, null, 1400100000L));
		assertEquals(1, PracticeCache.getInstance().startSync(new HashSet<Long>(Arrays.asList(11L))));
		assertEquals(0, await(PracticeLoadedEvent.class, 0).getCode());
		// After the sync, getTranslation is read as the path of the downloaded local file.
		assertTrue(new File(PracticeCache.getInstance().getPractice(11).getTranslation()).isFile());
	}

	@Test
	public void aUserWithoutCoursesGetsAnEmptyCourseList() throws Exception {
		// As ResourceCache starts it once signed in: the local database has no course for this user.
		HotDataLoader loader = new HotDataLoader();
		loader.requestHotData();
		// Only the arrival of the response is checked; stop then ends the loader before the
		// controller's state is read.
		await(CourseBundleResponse.class, 0);
		loader.stop();
		assertTrue(LocalCourseController.getInstance().isInitialized());
		assertEquals(0, LocalCourseController.getInstance().getCourseCount());
	}
}
