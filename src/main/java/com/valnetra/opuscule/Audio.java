package com.valnetra.opuscule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Audio {
	
	public interface OnCompletionListener {
		void OnCompletion(Audio audio, int playId);
	}
	
	private final long nativeAudio;
	/**
	 * A set, so registering one listener twice still yields a single callback. The set is also the
	 * lock for dispatch and registration.
	 */
	private Set<OnCompletionListener> onCompletionListener;
	
	public Audio(long nativeAudio) {
		onCompletionListener = new HashSet<Audio.OnCompletionListener>();
		this.nativeAudio = nativeAudio;
	}
	
	/**
	 * Listeners run while the lock is held. Another thread registering or unregistering waits
	 * until dispatch ends. Dispatch walks a copy of the set, so a listener that registers or
	 * unregisters on this same thread (through the reentrant lock) changes the set only from the
	 * next dispatch on.
	 */
	private void onCompletion(int playId) {
		synchronized(onCompletionListener) {
			for (Iterator<OnCompletionListener> i = new ArrayList<OnCompletionListener>(onCompletionListener).iterator(); i.hasNext();) {
				i.next().OnCompletion(this, playId);
			}
		}
	}
	
	public native void dispose();
	public native int scoreInit(String staticScore, String lmFile);
	public native int startRecord(int line);
	public native int stopRecord(boolean keep);
	public native int startPlayback(int line);
	public native int stopPlayback();
	public native int pausePlayback();
	public native int resumePlayback();
	public native int currentPlaybackPosition();
	public native int currentRecordAmplitude();
	public native int importRecord(String filePath);
	public native int exportRecord(String filePath);
	public native int removeRecord(int line);
	public native int recordExist(int line);
	public native int recordDuration(int line);
	public native int getLineScore(int line);
	public native int getWordCountInLine(int line);
	public native String getWord(int line, int index);
	public native int getWordScore(int line, int index);
	public native int getWordPosition(int line, int index);
	
	public void regOnCompletionListener(OnCompletionListener listener) {
		synchronized(onCompletionListener) {
			onCompletionListener.add(listener);
		}
	}
	
	public void unregOnCompletionListener(OnCompletionListener listener) {
		synchronized(onCompletionListener) {
			onCompletionListener.remove(listener);
		}		
	}
	
}
