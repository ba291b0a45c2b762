/*
 * Keeps all speech state in Java fields: scoreInit fills the parallel references and texts lists,
 * recording fills the takes map by line, and playback is tracked by playingLine, playStart,
 * pausedAt and at most one pending completion Runnable posted to the main looper. Word calls read
 * only the engine lists, and score calls read those lists and the takes, so until scoreInit has
 * succeeded they give -1 or an empty word; a failed scoreInit leaves the earlier lists as they
 * were. Every change of playback goes through schedule or cancelPlayback, which keep one callback
 * pending at most and reset the pause marker, and resumePlayback moves playStart back by the
 * paused position so currentPlaybackPosition counts on from where it stopped. After dispose,
 * startRecord and importRecord return -1.
 */
package com.valnetra.shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valnetra.opuscule.Audio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native side of com.valnetra.opuscule.Audio in liboral123_jni (the speech library:
 * microphone, speaker and speech scoring), as a Robolectric shadow listed in robolectric.properties.
 * Every int argument the app passes is a line index.
 *
 * Takes. There is no microphone here: a take is the time between startRecord(line) and
 * stopRecord(keep), measured with SystemClock.uptimeMillis (Robolectric's clock, which a test advances
 * with ShadowSystemClock.advanceBy or by idling the main looper), at most 60 000 ms. stopRecord(true)
 * keeps the take in that line's slot (replacing an older one), stopRecord(false) drops it; stopRecord
 * returns -1 when nothing records. No sound is captured, so currentRecordAmplitude reads as silence (0).
 * Playback of a line lasts its take's length, then Audio.onCompletion(line) runs on the main looper;
 * stopPlayback, dispose or a newer startPlayback cancel it without a callback.
 *
 * Take file (exportRecord writes it, importRecord reads it; the replacement server serves practices in
 * it), UTF-8 text, lines ending in '\n':
 *     oral123 takes 1
 *     <line index>\t<take length in ms>        one line per take
 * importRecord replaces all takes of this Audio and returns 0, or -1 (takes unchanged) when the file
 * is missing or not in this format. exportRecord returns -1 when there is no take.
 *
 * Engine file ("scene lm file", the second argument of scoreInit; the server makes it for each scene),
 * UTF-8 text, lines ending in '\n', one line per dialogue line in order (line index = position, 0-based):
 *     <role id>\t<reference length in ms>\t<text of the line, exactly as in the scene's line JSON>
 * The text runs to the end of the line. Its words are the maximal runs of letters, digits and '; for
 * getWord/getWordPosition (offset of the word's first char in the text)/getWordCountInLine.
 *
 * Scores, from the take's length D against the line's reference length E:
 *     getLineScore = round(100 * min(D, E) / max(D, E))
 *     getWordScore: if D >= E, every word gets round(100 * E / D); if D < E, the take covers the first
 *     D/E of the line (spread over its text by char offset) and a word gets the covered percentage of
 *     its chars, so a short take leaves the last words unsaid.
 * Both are -1 when the line has no take or is not in the engine file.
 */
@Implements(Audio.class)
public class ShadowAudio {
    static final String TAKES_HEADER = "oral123 takes 1";
    static final int MAX_TAKE_MS = 60000;

    @RealObject
    private Audio realAudio;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> takes = new TreeMap<Integer, Integer>();
    private final List<long[]> references = new ArrayList<long[]>();
    private final List<String> texts = new ArrayList<String>();
    private boolean disposed;
    private int recordingLine = -1;
    private long recordStart;
    private Runnable completion;
    private int playingLine = -1;
    private long playStart;
    private int pausedAt = -1;

    @Implementation
    protected void dispose() {
        cancelPlayback();
        recordingLine = -1;
        takes.clear();
        references.clear();
        texts.clear();
        disposed = true;
    }

    @Implementation
    protected int scoreInit(String staticScore, String lmFile) {
        List<long[]> refs = new ArrayList<long[]>();
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(lmFile), "UTF-8"));
            try {
                for (String l; (l = in.readLine()) != null; ) {
                    String[] f = l.split("\t", 3);
                    refs.add(new long[] {Long.parseLong(f[0].trim()), Long.parseLong(f[1].trim())});
                    lines.add(f[2]);
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        references.clear();
        references.addAll(refs);
        texts.clear();
        texts.addAll(lines);
        return 0;
    }

    @Implementation
    protected int startRecord(int line) {
        if (disposed || line < 0 || recordingLine >= 0) {
            return -1;
        }
        cancelPlayback();
        recordingLine = line;
        recordStart = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected int stopRecord(boolean keep) {
        if (recordingLine < 0) {
            return -1;
        }
        long length = Math.min(SystemClock.uptimeMillis() - recordStart, MAX_TAKE_MS);
        if (keep) {
            takes.put(recordingLine, (int) length);
        }
        recordingLine = -1;
        return 0;
    }

    @Implementation
    protected int startPlayback(int line) {
        Integer length = takes.get(line);
        if (length == null) {
            return -1;
        }
        cancelPlayback();
        schedule(line, length);
        return 0;
    }

    @Implementation
    protected int stopPlayback() {
        cancelPlayback();
        return 0;
    }

    @Implementation
    protected int pausePlayback() {
        if (completion == null) {
            return -1;
        }
        int at = currentPlaybackPosition();
        int line = playingLine;
        cancelPlayback();
        playingLine = line;
        pausedAt = at;
        return 0;
    }

    @Implementation
    protected int resumePlayback() {
        if (pausedAt < 0 || !takes.containsKey(playingLine)) {
            return -1;
        }
        int at = pausedAt;
        schedule(playingLine, takes.get(playingLine) - at);
        playStart -= at;
        return 0;
    }

    @Implementation
    protected int currentPlaybackPosition() {
        if (pausedAt >= 0) {
            return pausedAt;
        }
        return completion == null ? -1 : (int) (SystemClock.uptimeMillis() - playStart);
    }

    @Implementation
    protected int currentRecordAmplitude() {
        return 0;
    }

    @Implementation
    protected int importRecord(String filePath) {
        Map<Integer, Integer> read = new TreeMap<Integer, Integer>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            try {
                if (!TAKES_HEADER.equals(in.readLine())) {
                    return -1;
                }
                for (String l; (l = in.readLine()) != null; ) {
                    String[] f = l.split("\t");
                    read.put(Integer.valueOf(f[0]), Integer.valueOf(f[1]));
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        if (disposed) {
            return -1;
        }
        cancelPlayback();
        takes.clear();
        takes.putAll(read);
        return 0;
    }

    @Implementation
    protected int exportRecord(String filePath) {
        if (takes.isEmpty()) {
            return -1;
        }
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
            try {
                out.write(TAKES_HEADER + "\n");
                for (Map.Entry<Integer, Integer> take : takes.entrySet()) {
                    out.write(take.getKey() + "\t" + take.getValue() + "\n");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected int removeRecord(int line) {
        if (line == playingLine) {
            cancelPlayback();
        }
        return takes.remove(line) == null ? -1 : 0;
    }

    @Implementation
    protected int recordExist(int line) {
        return takes.containsKey(line) ? 1 : 0;
    }

    @Implementation
    protected int recordDuration(int line) {
        Integer length = takes.get(line);
        return length == null ? 0 : length;
    }

    @Implementation
    protected int getLineScore(int line) {
        if (!takes.containsKey(line) || line < 0 || line >= references.size()) {
            return -1;
        }
        long d = takes.get(line), e = references.get(line)[1];
        return (int) Math.round(100.0 * Math.min(d, e) / Math.max(Math.max(d, e), 1));
    }

    @Implementation
    protected int getWordCountInLine(int line) {
        return line < 0 || line >= texts.size() ? -1 : words(line).size();
    }

    @Implementation
    protected String getWord(int line, int index) {
        int[] w = word(line, index);
        return w == null ? "" : texts.get(line).substring(w[0], w[1]);
    }

    @Implementation
    protected int getWordScore(int line, int index) {
        int[] w = word(line, index);
        if (w == null || !takes.containsKey(line)) {
            return -1;
        }
        double d = takes.get(line), e = Math.max(references.get(line)[1], 1);
        if (d >= e) {
            return (int) Math.round(100 * e / d);
        }
        double covered = d / e * texts.get(line).length();
        double said = Math.max(0, Math.min(covered, w[1]) - w[0]);
        return (int) Math.round(100 * said / (w[1] - w[0]));
    }

    @Implementation
    protected int getWordPosition(int line, int index) {
        int[] w = word(line, index);
        return w == null ? -1 : w[0];
    }

    /** The words of a line as {start, end} char offsets into its text. */
    private List<int[]> words(int line) {
        List<int[]> found = new ArrayList<int[]>();
        String text = texts.get(line);
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean inWord = i < text.length()
                    && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '\'');
            if (inWord && start < 0) {
                start = i;
            } else if (!inWord && start >= 0) {
                found.add(new int[] {start, i});
                start = -1;
            }
        }
        return found;
    }

    private int[] word(int line, int index) {
        if (line < 0 || line >= texts.size()) {
            return null;
        }
        List<int[]> w = words(line);
        return index < 0 || index >= w.size() ? null : w.get(index);
    }

    private void schedule(final int line, int delay) {
        playingLine = line;
        playStart = SystemClock.uptimeMillis();
        pausedAt = -1;
        completion = new Runnable() {
            @Override
            public void run() {
                completion = null;
                playingLine = -1;
                ReflectionHelpers.callInstanceMethod(realAudio, "onCompletion", ClassParameter.from(int.class, line));
            }
        };
        handler.postDelayed(completion, delay);
    }

    private void cancelPlayback() {
        if (completion != null) {
            handler.removeCallbacks(completion);
            completion = null;
        }
        playingLine = -1;
        pausedAt = -1;
    }
}
