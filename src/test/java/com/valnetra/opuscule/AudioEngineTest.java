package com.valnetra.opuscule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.minelor.trump.util.NativeContextHolder;
import com.minelor.trump.util.StorageDirectory;
import com.mirenix.ui.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The speech library as the app drives it (LocalCourseController doesn't compile yet, so the calls are
 * made here in its order): engine folder, scoreInit with the scene's engine file, takes, playback,
 * export/import. VolleyApp doesn't compile yet either, hence the plain Application.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AudioEngineTest {
    private final List<Integer> completed = new ArrayList<Integer>();
    private AudioEngine engine;
    private Audio audio;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NativeContextHolder.getInstance().register(app);
        dir = new StorageDirectory(app).getDirectory();
        File lm = new File(dir, "scene.lm");
        FileOutputStream out = new FileOutputStream(lm);
        out.write("7\t2000\tHello, how are you?\n8\t1000\tI'm fine.\n".getBytes("UTF-8"));
        out.close();
        engine = new AudioEngine();
        audio = engine.createAudio();
        assertEquals(0, audio.scoreInit(new File(dir, "oral123").getPath(), lm.getPath()));
        audio.regOnCompletionListener((a, line) -> completed.add(line));
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void record(int line, long ms, boolean keep) {
        assertEquals(0, audio.startRecord(line));
        idle(ms);
        assertEquals(0, audio.stopRecord(keep));
    }

    @Test
    public void recordTwoLinesPlayOneScoreThemAndRestoreTheTakes() {
        record(0, 1000, true);
        record(1, 1000, true);
        assertEquals(0, audio.startPlayback(0));
        idle(999);
        assertTrue(completed.isEmpty());
        idle(1);
        assertEquals(Arrays.asList(0), completed);

        // half the reference length: half the score, the first words said, the last ones not
        assertEquals(50, audio.getLineScore(0));
        assertEquals(100, audio.getLineScore(1));
        assertEquals(4, audio.getWordCountInLine(0));
        assertEquals("how", audio.getWord(0, 1));
        assertEquals(7, audio.getWordPosition(0, 1));
        assertEquals(100, audio.getWordScore(0, 0));
        assertEquals(0, audio.getWordScore(0, 3));
        assertEquals("", audio.getWord(0, 4));

        File saved = new File(dir, "takes.oc");
        assertEquals(0, audio.exportRecord(saved.getPath()));
        Audio restored = engine.createAudio();
        assertEquals(0, restored.importRecord(saved.getPath()));
        assertEquals(1, restored.recordExist(1));
        assertEquals(1000, restored.recordDuration(1));
        assertEquals(-1, restored.importRecord(new File(dir, "none.oc").getPath()));
        assertEquals(1, restored.recordExist(0));
    }

    @Test
    public void listenersThatUnregisterThemselvesWhenCalledAreCalledOnce() {
        final List<Integer> once = new ArrayList<Integer>();
        for (int n = 0; n < 2; n++) {
            audio.regOnCompletionListener(new Audio.OnCompletionListener() {
                @Override
                public void OnCompletion(Audio a, int line) {
                    once.add(line);
                    a.unregOnCompletionListener(this);
                }
            });
        }
        record(0, 500, true);
        assertEquals(0, audio.startPlayback(0));
        idle(500);
        assertEquals(0, audio.startPlayback(0));
        idle(500);
        assertEquals(Arrays.asList(0, 0), once);
        assertEquals(Arrays.asList(0, 0), completed);
    }

    @Test
    public void discardedTakesStoppedAndDisposedPlaybackGiveNothing() {
        assertTrue(audio.stopRecord(true) < 0);
        record(0, 500, false);
        assertEquals(0, audio.recordExist(0));
        assertEquals(-1, audio.startPlayback(0));

        record(0, 500, true);
        assertEquals(0, audio.startPlayback(0));
        audio.stopPlayback();
        assertEquals(0, audio.startPlayback(0));
        audio.dispose();
        idle(1000);
        assertTrue(completed.isEmpty());
        assertEquals(0, audio.recordExist(0));
    }
}
