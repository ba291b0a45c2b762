/*
 * Starts a BackendServer and the app's managers by hand, signs in, and starts scene 1 as a local
 * course. It then hosts a PracticeFragment in a bare FragmentActivity, holds the record button on
 * the user's own line and checks that a take is kept. startSignedIn and waitFor are
 * package-visible statics, so other tests in the package can use them. Two clocks matter: the
 * looper clock, which idle moves, and the wall clock, which Thread.sleep moves.
 */
package com.mirenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.minelor.backend.BackendServer;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DatabaseManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.manager.ResourceCache;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.StorageUtil;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.util.NativeContextHolder;
import com.mirenix.utils.PreferencesHelper;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The practice tab against the replacement server: holding the record button on my line keeps a take. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PracticeRecordTest {
    private BackendServer server;
    /**
     * Moves the looper clock by ms and runs every task that comes due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Calls the manager's public register(Context) by reflection, but only if the manager is not
     * on the EventBus yet, because EventBus rejects a second registration.
     */
    private static void register(Object manager, Application app) throws Exception {
        if (!EventBus.getDefault().isRegistered(manager)) {
            manager.getClass().getMethod("register", android.content.Context.class).invoke(manager, app);
        }
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 1000 times, idling the looper and sleeping 10 ms each round, which is about
        // 10 s of wall time. The final assert fails if the condition never became true.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Starts the replacement server, the app's managers as VolleyApp does, and signs in (tests under another test's user sign out first). */
    static BackendServer startSignedIn(String mobile, String password) throws Exception {
        BackendServer server = new BackendServer();
        // The base URL is set before any manager starts, so their first requests go to this
        // server.
        System.setProperty("oral123.base_url", server.start());
        Application app = RuntimeEnvironment.getApplication();
        NativeContextHolder.getInstance().register(app);
        DatabaseManager.getInstance().init(app, "oral123.db");
        StorageUtil.initRootPath(app);
        ImageManager.init(app);
        PreferencesHelper.getInstance().init(app);
        for (Object m : new Object[] { AccountManager.getInstance(), ResourceCache.getInstance(), TagCache.getInstance(),
                SceneCache.getInstance(), DialogueManager.getInstance(), PracticeCache.getInstance() }) {
            register(m, app);
        }
        // LocalCourseController is set up through init rather than register, under the same check
        // against registering twice.
        final LocalCourseController course = LocalCourseController.getInstance();
        if (!EventBus.getDefault().isRegistered(course)) {
            course.init(app);
        }
        // an earlier test of this sandbox may have left its course and user
        if (course.getScoreSheet() != null) {
            // A course still open from an earlier test is abandoned before the logout, as tearDown
            // also does.
            course.abandonStart();
        }
        AccountManager.getInstance().logout();
        // With a null mobile the helper returns with the server running and no one signed in.
        if (mobile != null) {
            User user = new User();
            user.setMobile(mobile);
            AccountManager.getInstance().requestSignin(user, password);
            // Sign-in completes asynchronously, so the helper waits until the account reports it.
            waitFor(AccountManager.getInstance()::isLoggedIn);
        }
        return server;
    }

    @After
    public void tearDown() {
        if (LocalCourseController.getInstance().getScoreSheet() != null) {
            LocalCourseController.getInstance().abandonStart();
        }
        AccountManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void holdingTheRecordButtonOnMyLineKeepsATake() throws Exception {
        server = startSignedIn("+8613800000001", "amy-pass");
        final LocalCourseController course = LocalCourseController.getInstance();

        // startScene needs scene 1 in the cache. The score sheet then appears asynchronously.
        waitFor(() -> SceneCache.getInstance().hasScene(1));
        course.startScene(1);
        waitFor(() -> course.getScoreSheet() != null);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PracticeFragment practice = PracticeFragment.newInstance(activity, true);
        // commitNow attaches the fragment at once. idle(100) then runs what its views posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, practice).commitNow();
        idle(100);

        // resetDialogueId gives me the role of line 1; a click on that line enables the record button
        int mine = 1;
        View row = practice.getItemView(mine);
        row.findViewById(R.id.drill_content).performClick();
        View record = row.findViewById(R.id.record);
        // No take exists yet, so the line's record indicator stays hidden.
        assertEquals(View.INVISIBLE, record.getVisibility());

        RecordTopLayout bar = practice.findRecordTopLayout(row);
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN starts recording and shows the record bar over the line.
        practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // the take's length runs on the looper clock, the hold check on the wall clock (a line of
        // 2.4 s needs a hold of 0.8 s)
        idle(2000);
        // A 900 ms sleep clears the 0.8 s hold minimum with some margin.
        Thread.sleep(900);
        t = SystemClock.uptimeMillis();
        practice.recordButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals(View.GONE, bar.getVisibility());
        // After the release, the line's record state reads 1 and its record indicator becomes
        // visible.
        assertEquals(1, course.getRecordState(mine));
        assertEquals(View.VISIBLE, practice.getItemView(mine).findViewById(R.id.record).getVisibility());
    }
}
