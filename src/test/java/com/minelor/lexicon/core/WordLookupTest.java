/*
 * Checks that words found in a scene's lines are looked up in the bundled dictionary and then
 * served from the cache. The test initialises the dictionary database, registers a WordLookup, and
 * keeps asking for scene 7's lookup while idling the main looper, until the call returns 0 or ten
 * seconds pass. It then reads cached entries: a plain word, a plural mapped to its singular, an
 * irregular past form mapped to its base form, and a word the dictionary lacks.
 */
package com.minelor.lexicon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.minelor.lexicon.model.DictionaryEntry;
import com.mirenix.ui.AppTestRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

/** The word look-up job: a scene's words are queried in the shipped dictionary, then read from the cache. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class) // VolleyApp is not in the build yet
public class WordLookupTest {

    @Test
    public void findsPlainSuffixedAndIrregularWordsButNotUnknownOnes() throws Exception {
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        WordLookup lookup = new WordLookup();
        lookup.register(RuntimeEnvironment.getApplication());
        List<String> lines = Arrays.asList("Good morning!", "I went to the cities by bus.");
        long deadline = System.currentTimeMillis() + 10000;
        // A non-zero return is taken to mean the lookup has not finished; idling the looper
        // delivers its main-thread events in between.
        while (lookup.requestLookupId(7, lines) != 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The default EventBus is shared by the whole JVM, so the instance is unregistered to keep
        // later tests from reaching it.
        EventBus.getDefault().unregister(lookup);

        DictionaryEntry morning = lookup.lookup("morning");
        assertEquals("morning", morning.getPinyin());
        assertEquals("ˈmɔːrnɪŋ", morning.getMeaning());
        // The expected notes end with the platform line separator, so the assertion passes on any
        // operating system.
        assertEquals("n.早晨；上午" + System.getProperty("line.separator"), morning.getNotes());
        assertEquals("city", lookup.lookup("cities").getPinyin());
        assertEquals("go", lookup.lookup("went").getPinyin());
        // "bus" is not in the dictionary, so the lookup gives null instead of an entry.
        assertNull(lookup.lookup("bus"));
    }
}
