/*
 * Checks the scheduler that refreshes viewed items in the background, driven through the real
 * managers against a local backend server. setUp points the app at that server, starts from a
 * signed-out state and registers this instance on EventBus. The change-event handlers then record
 * which kinds of refresh arrived. The test signs in, seeds one scene and one dialogue with zero
 * counts, views them, and advances the main looper by one round. It then checks that all three
 * kinds were re-read, that a fresh item is not queued again, and that signing out stops the
 * rounds.
 */
package com.minelor.trump.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minelor.backend.BackendServer;
import com.minelor.trump.model.User;
import com.minelor.trump.protocol.UsersChangedEvent;
import com.minelor.trump.protocol.DialoguesChangedEvent;
import com.minelor.trump.protocol.ScenesChangedEvent;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ImageManager;
import com.mirenix.ui.AppTestRunner;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The background refresh of viewed items: signing in starts the 30 s rounds, which re-read what is stale. */
@RunWith(AppTestRunner.class)
public class SyncSchedulerTest {
	private BackendServer server;
	/**
	 * Event classes seen so far; a set, so repeated events of one kind count once and size 3 means
	 * each of the three kinds arrived at least once.
	 */
	private final Set<Class<?>> refreshed = new HashSet<Class<?>>();

	/**
	 * EventBus finds these handlers by their onEventMainThread name when register(this) runs, and
	 * calls them on the main thread; that is why the waiting loops must idle the main looper.
	 */
	public void onEventMainThread(UsersChangedEvent users) {
		refreshed.add(UsersChangedEvent.class);
	}

	public void onEventMainThread(ScenesChangedEvent scenes) {
		refreshed.add(ScenesChangedEvent.class);
	}

	public void onEventMainThread(DialoguesChangedEvent dialogues) {
		refreshed.add(DialoguesChangedEvent.class);
	}

	@Before
	public void setUp() throws Exception {
		server = new BackendServer();
		// start() returns the server's base URL, which must be in the system property before any
		// manager builds a request.
		System.setProperty("oral123.base_url", server.start());
		ImageManager.init(RuntimeEnvironment.getApplication());
		// AccountManager is a singleton shared across tests, so any session left over from an
		// earlier test is ended first.
		AccountManager.getInstance().logout();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// Unregistered first, so nothing posted during the rest of teardown reaches this finished
		// test.
		EventBus.getDefault().unregister(this);
		AccountManager.getInstance().logout();
		// Runs the work the logout queued on the main looper while the server is still up.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		System.clearProperty("oral123.base_url");
	}

	@Test
	public void staleItemsViewedAreReReadOnTheNextRoundThenLeftAloneUntilSignOutStopsTheRounds() throws Exception {
		User amy = new User();
		amy.setMobile("+8613800000001");
		AccountManager.getInstance().requestSignin(amy, "amy-pass");
		// Polls at most 1000 passes of 10 ms, about 10 s of wall clock: each pass delivers what
		// reached the main looper, then gives the network thread time.
		for (int i = 0; i < 1000 && !AccountManager.getInstance().isLoggedIn(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		SceneUpdate scene = new SceneUpdate();
		scene.setId(1L);
		// Starting at 0 means a 1 after the round can only come from the refreshed data.
		scene.setPcnt(0);
		SceneCache.getInstance().addScenesAndDispatch(Collections.singletonMap(1L, scene));
		DialogueUpdate dialogue = new DialogueUpdate();
		dialogue.setId(9L);
		dialogue.setLcnt(0);
		DialogueManager.getInstance().addDialogue(dialogue);
		// Viewing them queues them, none having been refreshed yet.
		User me = AccountManager.getInstance().getCurrentUser();
		SceneCache.getInstance().getScene(1L);
		DialogueManager.getInstance().getDialogue(9L);

		// Moves the looper's clock forward one 30 s round, so the scheduled round fires without a
		// real wait; the network replies still need the loop below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		for (int i = 0; i < 1000 && refreshed.size() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(3, refreshed.size());
		// The round also refreshed the signed-in user, as the UsersChangedEvent shows.
		assertTrue(me.getLastRefreshTime() != null);
		assertEquals(1, scene.getPcnt().intValue());
		assertEquals(1, dialogue.getLcnt().intValue());

		// Viewed again right after their refresh, the three items count as fresh, so nothing is
		// queued; the pending sets are read directly because this test shares the scheduler's
		// package.
		AccountManager.getInstance().getCurrentUser();
		SceneCache.getInstance().getScene(1L);
		DialogueManager.getInstance().getDialogue(9L);
		SyncScheduler sync = SyncScheduler.getInstance();
		assertEquals(0, sync.pendingUserIds.size() + sync.pendingSceneIds.size() + sync.pendingDialogueIds.size());

		// Signing out ends the rounds: once the looper has run the logout's work, the scheduler
		// holds no handler.
		AccountManager.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sync.handler);
	}
}
