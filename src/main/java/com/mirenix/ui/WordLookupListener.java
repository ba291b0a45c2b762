/*
 * Word-lookup popup for a TextView. onLongClick takes the first long-pressed view as the anchor,
 * blocks the parent from intercepting touches and starts a LookupRunnable loop on a Handler.
 * onTouch records the raw finger position on every event. Each loop step calls refreshDefinition,
 * which asks the callback for the word near that point, updates the highlight, looks the word up
 * in WordLookup when it changes, and creates or moves a popup above the finger. ACTION_UP or
 * ACTION_CANCEL stops the loop, dismisses the popup, clears the highlight and returns touch
 * interception to the parent.
 */
package com.mirenix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirenix.utils.UiUtils;
import com.minelor.lexicon.core.WordLookup;
import com.minelor.lexicon.model.DictionaryEntry;

/**
 * A long press starts a loop that re-reads the word under the finger. Lifting the finger, or a
 * cancelled touch, ends the loop and hides the popup.
 */
public class WordLookupListener implements View.OnLongClickListener, View.OnTouchListener {
	/**
	 * Both coordinates stay -1 until the first touch event arrives.
	 */
	private int touchX = -1;
	private int touchY = -1;

	private Context context;
	private LayoutInflater inflater;
	private WordLookupCallback callback;

	private TextView targetView;

	private WordHit currentHit;

	/**
	 * Package-visible so LookupRunnable can repost itself. It is set and cleared together with
	 * refreshTask, and both are non-null only while the loop runs.
	 */
	Handler handler;
	LookupRunnable refreshTask;

	private PopupWindow popupWindow;
	private LinearLayout popupContent;
	private TextView wordView;
	private TextView phoneticView;
	private TextView definitionView;

	public WordLookupListener(Context context, LayoutInflater inflater,
			WordLookupCallback callback) {
		this.context = context;
		this.inflater = inflater;
		this.callback = callback;
	}

	/**
	 * An empty word gives the "move finger on word" prompt. A word with an empty phonetic and an
	 * empty definition gives the "no definition" prompt. Otherwise the definition is returned as
	 * it is, even when it is empty.
	 */
	private String buildDefinitionText(String word, String phonetic,
			String definition) {
		String result = definition;

		if (word == null || "".equals(word)) {
			result = context.getString(R.string.move_finger_on_word)
					+ System.getProperty("line.separator");
		} else if (phonetic == null || "".equals(phonetic)) {
			if (definition == null || "".equals(definition)) {
				result = context.getString(R.string.no_definition_for_word)
						+ System.getProperty("line.separator");
			}
		}

		return result;
	}

	final void refreshDefinition() {
		// The probe point sits 10 dp left of and 20 dp above the finger's raw position.
		WordHit hit = callback.findWordAt(
				touchX - UiUtils.dpToPx(context, 10),
				touchY - UiUtils.dpToPx(context, 20));
		
		String wordStr = "";
		String phoneticStr = "";
		String definitionStr = "";
		// Set to false only when the hit has the same normalized text as the current one; the
		// popup is then neither rewritten nor moved.
		boolean changed = true;
		
		// changeWord is called on every tick, with the previous and new hits, even when the word
		// is unchanged or the new hit is null.
		callback.changeWord(currentHit, hit);
		
		// With no word under the finger, all strings stay empty, so the popup shows the "move
		// finger" prompt.
		if (hit == null || hit.word == null) {
			currentHit = null;
		} else if (currentHit != null && currentHit.word.getNormalizedText() != null && currentHit.word.getNormalizedText().equals(hit.word.getNormalizedText())) {
			changed = false;
		} else {
			currentHit = hit;
			
			DictionaryEntry entry = WordLookup.getInstance().lookup(
					currentHit.word.getNormalizedText());
			
			// Without an entry or its pinyin, the popup shows the lowercased original text with
			// empty other lines, which gives the "no definition" prompt.
			if (entry == null || entry.getPinyin() == null) {
				wordStr = hit.word.getOriginal().toLowerCase();
			} else {
				wordStr = entry.getPinyin().toLowerCase();
				
				// The bracketed line prefers the meaning and falls back to the example; for
				// example, a meaning of "x" shows "[x]".
				if (entry.getMeaning() == null || "".equals(entry.getMeaning())) {
					if (entry.getExample() != null && !"".equals(entry.getExample())) {
						phoneticStr = new StringBuilder().append("[").append(entry.getExample()).append("]").toString();
					}
				} else {
					phoneticStr = new StringBuilder().append("[").append(entry.getMeaning()).append("]").toString();
				}
				
				if (entry.getNotes() == null || "".equals(entry.getNotes())) {
					//do nothing
				} else {
					definitionStr = entry.getNotes();
				}
			}
		}

		// The first tick builds and measures the popup and shows it centered above the finger with
		// a 30 dp gap. For example, touchX 500 and a width of 200 give x = 400.
		if (popupWindow == null) {
			popupContent = (LinearLayout) inflater.inflate(
					R.layout.layout_word_definition, null);

			wordView = (TextView) popupContent.findViewById(R.id.wd_word);
			definitionView = (TextView) popupContent
					.findViewById(R.id.wd_definition);
			phoneticView = (TextView) popupContent
					.findViewById(R.id.wd_phonetic_symbol);

			wordView.setText(wordStr);
			definitionView.setText(buildDefinitionText(wordStr, phoneticStr,
					definitionStr));
			phoneticView.setText(phoneticStr);

			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					View.MeasureSpec.UNSPECIFIED);
			popupContent.measure(widthMeasureSpec, heightMeasureSpec);

			popupWindow = new PopupWindow(popupContent,
					popupContent.getMeasuredWidth(),
					popupContent.getMeasuredHeight());

			popupWindow.showAtLocation(targetView, Gravity.TOP
					| Gravity.LEFT, touchX
					- popupContent.getMeasuredWidth() / 2, touchY
					- popupContent.getMeasuredHeight()
					- UiUtils.dpToPx(context, 30));
		} else if (changed){
			wordView.setText(wordStr);
			definitionView.setText(buildDefinitionText(wordStr, phoneticStr,
					definitionStr));
			phoneticView.setText(phoneticStr);

			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					View.MeasureSpec.UNSPECIFIED);
			popupContent.measure(widthMeasureSpec, heightMeasureSpec);

			popupWindow.update(touchX
					- popupContent.getMeasuredWidth() / 2, touchY
					- popupContent.getMeasuredHeight()
					- UiUtils.dpToPx(context, 30),
					popupContent.getMeasuredWidth(),
					popupContent.getMeasuredHeight());
		}
	}

	private void setTouchPosition(int x, int y) {
		touchX = x;
		touchY = y;
	}

	private void scheduleLookup() {
		// A loop already running is left alone, so repeated long presses never start a second one.
		// The first step is posted with no delay.
		if (handler == null) {
			refreshTask = new LookupRunnable(this);
			handler = new Handler();
			handler.postDelayed(refreshTask, 0);
		}
	}

	/**
	 * Removing the pending run stops the loop. Nulling the popup and its views makes the next
	 * lookup build them again.
	 */
	private void dismissLookup() {
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
			handler = null;
			refreshTask = null;
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		if (popupContent != null) {
			wordView = null;
			definitionView = null;
			popupContent = null;
		}
 
		// The last hit, which may be null, is passed so the callback can remove its highlight.
		callback.clearWord(currentHit);
		currentHit = null;
	}

	@Override
	public boolean onLongClick(View v) {
		// The first long-pressed view stays the popup anchor for the life of this listener.
		if (targetView == null) {
			targetView = (TextView) v;
		}

		// Stops an enclosing scroller from taking the finger moves while the finger slides across
		// words.
		targetView.getParent()
				.requestDisallowInterceptTouchEvent(true);

		scheduleLookup();

		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Raw screen coordinates are stored on every event, so each loop step reads the latest
		// finger position.
		setTouchPosition((int) event.getRawX(), (int) event.getRawY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dismissLookup();
			v.getParent()
					.requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}

		// Returning false lets the view keep its normal touch handling, which it needs to detect
		// the long press at all.
		return false;
	}

}
