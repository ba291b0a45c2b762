/*
 * Shows a practice dialogue as a list of chat bubbles and lets the user play back the line
 * recordings, record their own role, look up words and submit the result for ranking. The shared
 * playback object holds the selected line index, that line's role id (in its position field) and
 * an idle or playing state. startPlaying, stopPlaying, createView and the playback-complete event
 * handler all read and update it, so a finished line can start the next one. createView rebuilds
 * each row from the controller's score sheet, the active role and the playback state. The EventBus
 * registration made in onCreate delivers score and playback events to the onEventMainThread
 * methods. setupAdapter needs the views that onCreateView creates, and it runs either there or
 * later through start().
 */
package com.mirenix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.mirenix.utils.ToastHelper;
import com.mirenix.utils.UiUtils;
import com.minelor.lexicon.core.WordLookup;
import com.minelor.lexicon.model.Token;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ImageManager;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.ScoreResult;
import com.minelor.trump.scene.DialogueLine;
import com.minelor.trump.scene.DialogueLineList;
import com.minelor.trump.protocol.PlaybackCompleteEvent;
import com.minelor.trump.protocol.ScoreResponse;
import com.minelor.trump.model.User;
import com.umeng.analytics.MobclickAgent;

/**
 * Serves as the adapter's row factory and as the callback target for row taps, role changes,
 * confirm and score dialogs, recording completion and word lookup.
 */
public class PracticeFragment extends Fragment implements ItemSelectedListener,
		ItemViewProvider, DialogCallback, CompleteCallback, RoleSelectListener,
		ScoreDialogListener, WordLookupCallback {

	/**
	 * Created once by setupAdapter. Later rebuilds only call notifyDataSetChanged on it.
	 */
	private DelegatingAdapter chatAdapter;

	private RelativeLayout bottomLayout;

	private Button releaseButton;

	/**
	 * Styled as enabled only while the selected line belongs to the active role; startPlaying and
	 * the role and adapter setup switch it.
	 */
	Button recordButton;

	private RoleLinearLayout roleLayout;

	ListView listView;

	/**
	 * Created by scheduleStartTip only to retry the start tip. onDestroyView drops its pending
	 * callbacks and clears it.
	 */
	Handler handler;

	private View rootView;

	/**
	 * Set by newInstance, or taken from the host activity in onCreate when still null.
	 */
	Context context;

	/**
	 * When true, onCreateView builds the adapter at once; otherwise start() has to do it.
	 */
	private boolean started = false;

	/**
	 * Set by showTranslations. While true, createView colors the words of recorded lines that
	 * belong to the active role.
	 */
	boolean translationShown = false;

	/**
	 * playback.index is the dialogue line index and playback.position is that line's role id, as
	 * filled in by startPlaying. reset() is called before a rebuild or a role switch.
	 */
	com.mirenix.utils.PlaybackState playback = new com.mirenix.utils.PlaybackState();

	/**
	 * These two flags track the enabled styling that the enable and disable helpers apply to the
	 * buttons.
	 */
	boolean recordEnabled = true;

	boolean releaseEnabled = true;

	/**
	 * Screen width minus 140dp, set in onCreate. For example, a 1080 px screen at density 3 gives
	 * 1080 - 420 = 660 px.
	 */
	private int maxBubbleWidth = 0;

	/**
	 * At most one record icon blinks at a time. Each new animator is started only after the
	 * previous one is stopped.
	 */
	BlinkBackgroundTask voiceAnimator;

	/**
	 * Context and started are plain fields, not fragment arguments. A fragment that the system
	 * recreates through the empty constructor therefore has started false and takes its context
	 * from the activity in onCreate.
	 */
	public static PracticeFragment newInstance(Context context, Boolean started) {
		PracticeFragment fragment = new PracticeFragment();
		fragment.setContext(context);
		fragment.setStarted(started);
		return fragment;
	}

	public PracticeFragment() {
	}

	/**
	 * hit.offset is a list position that counts the header row, as produced by findWordAt. Bubbles
	 * that are not visible are left alone. Every background span is removed, so this also clears
	 * any highlight left from an earlier word.
	 */
	private void clearSpan(WordHit hit) {
		if (hit != null && hit.word != null) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (hit.offset >= first && hit.offset <= last) {
				View view = listView.getChildAt(hit.offset - first);
				TextView text = (TextView) view.findViewById(R.id.drill_content);
				if (text != null) {
					SpannableString spannable = (SpannableString) text
							.getText();
					Object[] spans = spannable.getSpans(0, spannable.length(),
							BackgroundColorSpan.class);
					for (Object span : spans) {
						if (span instanceof BackgroundColorSpan) {
							spannable.removeSpan(span);
						}
					}
				}
			}
		}
	}

	// Short words are colored only when fully right or fully wrong;
	// longer words turn red below a score of 80.
	private Spannable buildColoredText(int position, DialogueLine line) {
		// line.text must match the indices the controller reports, because each span runs from the
		// word's offset for the length of the word.
		assert (position >= 0 && line != null);
		Spannable spannable = new SpannableString(line.text);
		LocalCourseController controller = LocalCourseController.getInstance();

		int size = controller.getWordCountInLine(position);

		for (int i = 0; i < size; i++) {

			int sc = controller.getWordScore(position, i);
			String word = controller.getWord(position, i);
			int offset = controller.getWordPosition(position, i);

			// Example: "cat" with score 50 gets no color, "house" with score 50 turns red, and any
			// word scoring 100 turns green.
			if (word.length() < 4) {

				if (sc > 99) {
					spannable.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.syj_green)), offset, offset
							+ word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (sc < 1) {
					spannable.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.syj_red)), offset, offset
							+ word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				if (sc > 99) {
					spannable.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.syj_green)), offset, offset
							+ word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (sc < 80) {
					spannable.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.syj_red)), offset, offset
							+ word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return spannable;
	}

	/**
	 * Example: with 5 lines, only index 4 returns true. A missing score sheet also returns false.
	 */
	boolean isLastItem(int index) {
		DialogueLineList list = LocalCourseController.getInstance()
				.getScoreSheet();
		if (list == null || list.size() != index+1) {
			return false;
		}

		return true;
	}

	/**
	 * Does nothing when the row is scrolled out of view. createView sets the correct background
	 * again when the row is bound.
	 */
	private void setBubbleBackground(int position, int resid) {
		View view = getItemView(position);
		if (view != null) {
			TextView text = (TextView) view.findViewById(R.id.drill_content);
			if (text != null) {
				text.setBackgroundResource(resid);
			}
		}
	}

	// The list has a header view, so line positions are shifted by one.
	View getItemView(int position) {
		int start = listView.getFirstVisiblePosition();
		return listView.getChildAt(position + 1 - start);
	}

	/**
	 * Returns null when the row has no record_top container or the container is empty. createView
	 * adds the RecordTopLayout only to rows of the active role.
	 */
	RecordTopLayout findRecordTopLayout(View lineView) {
		LinearLayout recordTop = (LinearLayout) lineView.findViewById(R.id.record_top);
		if (recordTop == null) {
			return null;
		}
		return (RecordTopLayout) recordTop.getChildAt(0);
	}

	/**
	 * Acts only while something is playing and a role id above zero is set. Lines of the active
	 * role stop the user's own recording; other lines stop that role's practice audio.
	 */
	final void stopPlaying() {
		if (playback.position > 0 && playback.index >= 0
				&& playback.state == com.mirenix.utils.PlayState.PLAYING) {
			if (voiceAnimator != null) {
				voiceAnimator.stop();
				voiceAnimator = null;
			}

			LocalCourseController controller = LocalCourseController
					.getInstance();
			if (controller.getActiveRoleId() == playback.position) {
				controller.stopRecordPlayback();
			} else {
				controller.stopPracticePlayback(playback.position);
			}
			playback.state = com.mirenix.utils.PlayState.IDLE;
		}
	}

	/**
	 * An index outside the sheet returns before playback is touched. Otherwise playback is pointed
	 * at the line first and marked PLAYING only when a recording exists and its start call returns
	 * 0.
	 */
	void startPlaying(int position) {
		boolean hasAudio = false;

		LocalCourseController controller = LocalCourseController.getInstance();
		DialogueLineList list = controller.getScoreSheet();
		if (list == null || list.size() <= position) {
			return;
		}

		DialogueLine line = list.getLine(position);
		if (line == null) {
			return;
		}

		View view = getItemView(position);

		playback.index = position;
		playback.position = line.role;
		playback.state = com.mirenix.utils.PlayState.IDLE;

		boolean logined = line.role == controller.getActiveRoleId();
		if (logined) {
			enableRecordButton();
		} else {
			disableRecordButton();
		}

		if (logined) {
			// A record state of 1, or an existence result of 1, is treated as a recording being
			// present.
			if (controller.getRecordState(playback.index) == 1) {
				int err = controller.startRecordPlayback(playback.index);
				if (err == 0) {
					hasAudio = true;
				}
			}
		} else {
			int exist = controller.isRecordExist(playback.position,
					playback.index);
			if (exist == 1) {
				int err = controller.startPracticePlayback(playback.position,
						playback.index);
				if (err == 0) {
					hasAudio = true;
				}
			}
		}

		if (hasAudio) {
			playback.state = com.mirenix.utils.PlayState.PLAYING;
		}

		TipPopupManager tipManager = TipPopupManager.getInstance();
		// On the user's own line with nothing to play, the record hint is shown once, unless it
		// was already shown or is currently showing.
		if (logined
				&& !hasAudio
				&& (!tipManager.isTipShown(TipType.START_SPEAKING) && !tipManager
						.isTipShowing(TipType.START_SPEAKING))) {
			TextView textView = (TextView) LayoutInflater.from(context)
					.inflate(R.layout.popup_up_tip, null);
			textView.setText(context.getResources().getString(
					R.string.tip_practice_record_btn));
			UiUtils.measureView(textView);

			int buttonHeight = recordButton.getHeight();
			int buttonWidth = recordButton.getWidth();
			int toastHeight = textView.getMeasuredHeight();
			int toastWidth = textView.getMeasuredWidth();

			// The tip is centered over the button and placed above it. For a 300 px wide button
			// and a 200 px tip the x offset is 50, and the y offset is minus the sum of the two
			// heights.
			TipPopupManager.getInstance().showTip(textView, recordButton,
					(buttonWidth - toastWidth) / 2,
					0 - buttonHeight - toastHeight, TipType.START_SPEAKING);
		}

		// An off-screen row is only scrolled toward. createView applies its highlight and
		// animation when the row is bound, because it checks playback.index.
		if (view == null) {
			listView.smoothScrollToPositionFromTop(playback.index, -1);
		} else {
			TextView text = (TextView) view.findViewById(R.id.drill_content);
			if (text != null) {
				if (logined) {
					text.setBackgroundResource(R.drawable.chat_to_bg_pressed);
				} else {
					text.setBackgroundResource(R.drawable.chat_me_bg);
				}
			}

			// When the row is within one row height of the bottom bar it is scrolled up by one
			// row, plus 5 px when nearly touching. Example: bar at 1000, row at 950, height 120
			// gives a scroll of 120.
			float offset = view.getY();
			float bottom = bottomLayout.getY();
			int height = view.getHeight();
			if (Math.abs(bottom - offset) <= height) {
				int pixels = height;
				if (Math.abs(bottom - offset) <= 5) {
					pixels += 5;
				}
				listView.smoothScrollBy(pixels, 0);
			}

			// The animator blinks only when audio actually started. The frame set depends on
			// whether the line belongs to the active role, matching createView.
			if (playback.state == com.mirenix.utils.PlayState.PLAYING) {
				if (voiceAnimator != null) {
					voiceAnimator.stop();
				}
				if (logined) {
					voiceAnimator = new BlinkBackgroundTask(view
							.findViewById(R.id.record),
							DetailActivity.leftVoiceFrames);
				} else {
					voiceAnimator = new BlinkBackgroundTask(view
							.findViewById(R.id.record),
							DetailActivity.rightVoiceFrames);
				}
				voiceAnimator.start(300);
			}
		}
	}

	/**
	 * Looks only when the list is scrolled to the very top. Header and footer rows give null items
	 * and are skipped, so the first visible line of another role is returned.
	 */
	private View findFirstPlayableView() {
		if (listView == null) {
			return null;
		}

		int first = listView.getFirstVisiblePosition();
		if(first!=0){
			return null;
		}
		
		LocalCourseController controller = LocalCourseController.getInstance();
		int index = -1;
		int last = listView.getLastVisiblePosition();
		for (int i = first; i <= last; i++) {
			DialogueLine line = (DialogueLine) listView.getItemAtPosition(i);
			if (line == null) {
				continue;
			}
			if (line.role != controller.getActiveRoleId()) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			return listView.getChildAt(index - listView.getFirstVisiblePosition());
		} else {
			return null;
		}
	}

	/**
	 * Returns true when the tip is already shown, currently showing or placed now. False means no
	 * row could anchor it yet, which scheduleStartTip uses to retry.
	 */
	final boolean showStartPracticeTip() {
		boolean shown = false;

		TipPopupManager tipManager = TipPopupManager.getInstance();
		if (tipManager.isTipShown(TipType.START_PRACTICE)
				|| tipManager.isTipShowing(TipType.START_PRACTICE)){
			shown = true;
		} else {
			View view = findFirstPlayableView();
			if (view != null) {
				TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_up_tip, null);

				LocalCourseController controller = LocalCourseController.getInstance();
				long id = controller.getActiveRoleId();
				assert (id > 0);
				User user = controller.getPracticeUser(id);
				assert (user != null);

				String name = UiUtils.getDisplayName(context, user, 20);
				textView.setText(String
						.format(context.getResources().getString(
								R.string.tip_practice), name));
				UiUtils.measureView(textView);

				int height = view.getHeight();
				int width = view.getWidth();
				int toastHeight = textView.getMeasuredHeight();
				int toastWidth = textView.getMeasuredWidth();

				// The tip is centered over the row and sits above it, lowered by 15dp.
				TipPopupManager.getInstance().showTip(
						textView,
						view,
						(width - toastWidth) / 2,
						0
								- height
								- toastHeight
								+ UiUtils.dpToPx(context, 15.0F),
						TipType.START_PRACTICE);
				shown = true;
			}
		}

		return shown;
	}

	@Override
	public View createView(int index, View view, ViewGroup parent) {
		LocalCourseController controller = LocalCourseController.getInstance();
		DialogueLineList list = controller.getScoreSheet();
		if (list == null) {
			return null;
		}

		DialogueLine line = list.getLine(index);
		if (line == null) {
			return null;
		}

		long loginId = controller.getActiveRoleId();
		boolean logined = line.role == loginId;

		// The old icon is discarded with the recycled view, so an animator pointing at it must
		// stop here.
		if (voiceAnimator != null && view != null) {
			ImageView record = (ImageView) view.findViewById(R.id.record);
			if (voiceAnimator.getTargetView() == record) {
				voiceAnimator.stop();
				voiceAnimator = null;
			}
		}

		if (logined) {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.list_practice_me_item, null);
		} else {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.list_practice_you_item, null);
		}

		boolean recorded;
		if (logined) {
			recorded = (controller.getRecordState(index) == 1);
		} else {
			recorded = (controller.isRecordExist(line.role, index) == 1);
		}

		NetworkImageView avatar = (NetworkImageView) view
				.findViewById(R.id.drill_user_image);
		TextView text = (TextView) view.findViewById(R.id.drill_content);
		ImageView record = (ImageView) view.findViewById(R.id.record);
		if (recorded) {
			record.setVisibility(View.VISIBLE);
			if (logined) {
				record.setBackgroundResource(R.drawable.chatfrom_left_voice_playing);
			} else {
				record.setBackgroundResource(R.drawable.chatfrom_right_voice_playing);
			}
		} else {
			record.setVisibility(View.INVISIBLE);
		}

		text.setMaxWidth(maxBubbleWidth);
		// Score colors appear only on the active role's recorded lines, and only after
		// showTranslations.
		if (logined && translationShown && recorded) {
			Spannable spannable = buildColoredText(index, line);
			text.setText(spannable);
		} else {
			text.setText(line.text);
		}

		if (logined) {
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.record_top);
			// Every fresh row of the active role gets its own RecordTopLayout; findRecordTopLayout
			// and onComplete reach it through record_top.
			layout.addView(new RecordTopLayout(context));
			avatar.setDefaultImageResId(R.drawable.avatar_default);
			avatar.setErrorImageResId(R.drawable.avatar_default);
			avatar.setImageUrl(AccountManager.getInstance().getCurrentUser()
					.getAvatar(), ImageManager.getImageLoader());
		} else {
			avatar.setDefaultImageResId(R.drawable.avatar_default);
			avatar.setErrorImageResId(R.drawable.avatar_default);
			avatar.setImageUrl(
					LocalCourseController.getInstance().getPracticeUser(
							line.role).getAvatar(), ImageManager
							.getImageLoader());
		}

		// Binding the selected line restores its highlight, and restarts the blinking when audio
		// is still playing and no animator exists.
		if (index == playback.index) {
			if (logined) {
				text.setBackgroundResource(R.drawable.chat_to_bg_pressed);
			} else {
				text.setBackgroundResource(R.drawable.chat_me_bg);
			}
			if (playback.state == com.mirenix.utils.PlayState.PLAYING) {
				if (voiceAnimator == null) {
					if (logined) {
						voiceAnimator = new BlinkBackgroundTask(record,
								DetailActivity.leftVoiceFrames);
					} else {
						voiceAnimator = new BlinkBackgroundTask(record,
								DetailActivity.rightVoiceFrames);
					}
					voiceAnimator.start(300);
				}
			} else if (playback.state == com.mirenix.utils.PlayState.RECORDING) {

			}
		} else {
			if (logined) {
				text.setBackgroundResource(R.drawable.chat_you_bg);
			} else {
				text.setBackgroundResource(R.drawable.chat_img_from_bg_mask);
			}
		}
		text.setOnClickListener(new ItemClickListener(this, index, line.role));

		// Touch and long-press go to WordLookupListener, which calls back into findWordAt,
		// changeWord and clearWord.
		WordLookupListener listener = new WordLookupListener(context,
				getLayoutInflater(null), this);
		text.setOnTouchListener(listener);
		text.setOnLongClickListener(listener);

		return view;
	}

	/**
	 * Marks the token's start to end range in light gray. Like clearSpan, it acts only when the
	 * row is visible.
	 */
	private void highlightSpan(WordHit hit) {
		if (hit != null && hit.word != null) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (hit.offset >= first && hit.offset <= last) {
				View view = listView.getChildAt(hit.offset - first);
				TextView text = (TextView) view.findViewById(R.id.drill_content);
				if (text != null) {
					SpannableString spannable = (SpannableString) text
							.getText();
					spannable.setSpan(new BackgroundColorSpan(Color.LTGRAY),
							hit.word.getStart(), hit.word.getEnd(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	@Override
	public WordHit findWordAt(int x, int y) {
		WordHit hit = null;

		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		for (int i = first; i <= last; i++) {
			View view = listView.getChildAt(i - first);
			if (view == null) {
				continue;
			}
			TextView text = (TextView) view.findViewById(R.id.drill_content);
			if (text == null) {
				continue;
			}

			Layout layout = text.getLayout();

			int[] location = new int[2];
			text.getLocationOnScreen(location);
			int left = location[0];
			int right = left + text.getWidth();
			int top = location[1];
			int bottom = top + text.getHeight();
			if (x >= left && x <= right && y >= top && y <= bottom) {
				int line = layout.getLineForVertical(y - top);
				int offset = layout.getOffsetForHorizontal(line, x - left);
				Token word = WordLookup.getInstance().getDefinition(i - 1,
						offset);
				if (word != null) {
					hit = new WordHit(word, i);
				}
				break;
			}
		}

		return hit;
	}

	/**
	 * Resetting playback first means no row is drawn as selected after the rebuild.
	 */
	public void reload() {
		playback.reset();
		setupAdapter();
	}

	/**
	 * Header and footer are added only on the first call, before setAdapter. The scroll listener
	 * is installed while either the start or the switch-role tip is still unmarked.
	 */
	private void setupAdapter() {
		roleLayout.populateHeads();

		if (chatAdapter == null) {
			chatAdapter = new DelegatingAdapter(this);
			listView.addHeaderView(roleLayout);
			View footerView = getActivity().getLayoutInflater()
					.inflate(R.layout.layout_view_placeholder, null);
			listView.addFooterView(footerView);
			listView.setAdapter(chatAdapter);
		} else {
			chatAdapter.notifyDataSetChanged();
		}

		LocalCourseController controller = LocalCourseController.getInstance();
		if (controller.isAllRecorded()) {
			enableReleaseButton();
		} else {
			disableReleaseButton();
		}
		disableRecordButton();

		TipPopupManager tipManager = TipPopupManager.getInstance();

		if (!tipManager.isTipShown(TipType.START_PRACTICE)
				|| !tipManager.isTipShown(TipType.SWITCH_ROLE)) {
			listView.setOnScrollListener(new RecordScrollListener(this));
		}
	}

	/**
	 * Removes score colors from every visible bubble. Header and footer rows have no drill_content
	 * view and are skipped.
	 */
	final void clearColorSpans() {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		for (int i = first; i <= last; i++) {
			View view = listView.getChildAt(i - first);
			TextView text = (TextView) view.findViewById(R.id.drill_content);
			if (text != null) {
				SpannableString spannable = (SpannableString) text.getText();
				Object[] spans = spannable.getSpans(0, spannable.length(),
						ForegroundColorSpan.class);
				for (Object span : spans) {
					if (span instanceof ForegroundColorSpan) {
						spannable.removeSpan(span);
					}
				}
			}
		}
	}

	@Override
	public void onItemSelected(int index, long id) {
		TipPopupManager tipManager = TipPopupManager.getInstance();
		tipManager.dismissTips(new TipType[] { TipType.START_PRACTICE });
		tipManager.markTipShown(TipType.START_PRACTICE);

		if (playback.index == index) {
			if (playback.state == com.mirenix.utils.PlayState.IDLE) {
				startPlaying(index);
			} else {
				assert (playback.state == com.mirenix.utils.PlayState.PLAYING);
				stopPlaying();
			}
		} else {
			if (playback.state == com.mirenix.utils.PlayState.PLAYING) {
				assert (playback.index >= 0);
				stopPlaying();
			}
			if (playback.index >= 0) {
				if (playback.position == LocalCourseController.getInstance()
						.getActiveRoleId()) {
					setBubbleBackground(playback.index, R.drawable.chat_you_bg);
				} else {
					setBubbleBackground(playback.index,
							R.drawable.chat_img_from_bg_mask);
				}
			}
			startPlaying(index);
		}
	}

	@Override
	public void onRoleSelected(long id) {
		stopPlaying();
		playback.reset();

		LocalCourseController.getInstance().setActiveRoleId(id);
		disableRecordButton();

		if (LocalCourseController.getInstance().isAllRecorded()) {
			enableReleaseButton();
		} else {
			disableReleaseButton();
		}
		chatAdapter.notifyDataSetChanged();
		
		TipPopupManager tipManager = TipPopupManager.getInstance();
		tipManager.dismissPopup();
		tipManager.markTipShown(TipType.SWITCH_ROLE);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void clearWord(WordHit hit) {
		clearSpan(hit);
	}

	@Override
	public void changeWord(WordHit oldHit, WordHit newHit) {
		stopPlaying();
		clearSpan(oldHit);
		highlightSpan(newHit);
	}

	public void setStarted(Boolean started) {
		this.started = started;
	}

	/**
	 * Used when the fragment was created with started false.
	 */
	public void start() {
		started = true;
		setupAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		de.greenrobot.event.EventBus.getDefault().register(this);

		if (context == null) {
			context = getActivity();
		}
		int margin = UiUtils.dpToPx(context, 140);
		maxBubbleWidth = UiUtils.getScreenWidth(context) - margin;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_practice, null);

		listView = (ListView) rootView.findViewById(R.id.conversation_list);
		releaseButton = (Button) rootView.findViewById(R.id.release_button);
		recordButton = (Button) rootView.findViewById(R.id.record_button);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom);

		roleLayout = new RoleLinearLayout(context, this);

		disableRecordButton();
		disableReleaseButton();

		releaseButton.setOnClickListener(new PracticeFinishClickListener(this));
		recordButton.setOnTouchListener(new RecordTouchListener(this, context));

		if (started) {
			setupAdapter();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		roleLayout.clearItems();

		RecordTopLayout.removeListener(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onComplete() {
		LocalCourseController controller = LocalCourseController.getInstance();
		controller.stopRecord(playback.index, true);
		View view = getItemView(playback.index);
		if (view != null) {
			RecordTopLayout topLayout = findRecordTopLayout(view);
			if (topLayout != null) {
				topLayout.hide();
				topLayout.requestStop();
			}
		}
	}

	@Override
	public void onPositive() {
		Intent intent = new Intent(context, BoundActivity.class);
		startActivity(intent);
	}

	@Override
	public void onNegative() {
	}

	/**
	 * When the tip cannot be placed yet, one retry is posted after 100 ms. While handler is
	 * non-null, no further retry is posted from here.
	 */
	public void scheduleStartTip() {
		if (!showStartPracticeTip() && handler == null) {
			handler = new Handler();
			handler.postDelayed(new StartTipRunnable(this), 100);
		}
	}

	public void pause() {
		stopPlaying();
	}

	private void enableReleaseButton() {
		releaseEnabled = true;
		releaseButton.setBackgroundResource(R.drawable.btn_another);
		releaseButton.setTextColor(context.getResources().getColor(
				R.color.white));
	}

	private void enableRecordButton() {
		recordEnabled = true;
		recordButton.setBackgroundResource(R.drawable.toolbar_btn_nomal);
		recordButton.setTextColor(context.getResources().getColor(
				R.color.bg));
	}

	private void disableReleaseButton() {
		releaseEnabled = false;
		releaseButton.setBackgroundResource(R.drawable.bottle_tip_button_nor);
		releaseButton.setTextColor(context.getResources().getColor(
				R.color.pracice_button_enabled_color));
	}

	private void disableRecordButton() {
		recordEnabled = false;
		recordButton.setBackgroundResource(R.drawable.bottle_tip_button_nor);
		recordButton.setTextColor(context.getResources().getColor(
				R.color.pracice_button_enabled_color));
	}

	/**
	 * Rebinding every row lets createView apply the score colors.
	 */
	final void showTranslations() {
		translationShown = true;
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * With every line recorded, the release button is enabled and the score hint is shown once.
	 * Otherwise the button is disabled and any score tip is dismissed.
	 */
	final void showScoreTip() {
		if (LocalCourseController.getInstance().isAllRecorded()) {
			enableReleaseButton();

			TipPopupManager tipManager = TipPopupManager.getInstance();
			if (!tipManager.isTipShown(TipType.SCORE)) {
				TextView textView = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.popup_up_tip, null);
				textView.setText(context.getResources().getString(
						R.string.tip_practice_grade_btn));
				UiUtils.measureView(textView);

				int buttonHeight = releaseButton.getHeight();
				int buttonWidth = releaseButton.getWidth();
				int toastHeight = textView.getMeasuredHeight();
				int toastWidth = textView.getMeasuredWidth();

				TipPopupManager.getInstance().showTip(textView, releaseButton,
						(buttonWidth - toastWidth) / 2,
						0 - buttonHeight - toastHeight, TipType.SCORE);
			}
		} else {
			disableReleaseButton();

			TipPopupManager.getInstance().dismissTips(new TipType[] {
					TipType.SCORE });
		}
	}

	@Override
	public void onContinueClicked() {
	}

	@Override
	public void onRankingClicked() {
		AccountManager accountManager = AccountManager.getInstance();
		// An incomplete profile blocks submission, and the dialog's positive choice opens
		// BoundActivity. Otherwise the outcome arrives later as a ScoreResponse.
		if (accountManager.isProfileIncomplete()) {
			ConfirmDialogFragment dialogFragemnt = new ConfirmDialogFragment(
					this, getResources().getString(R.string.feel_title),
					getResources().getString(R.string.cannot_ranking),
					getResources().getString(R.string.feel_cancel),
					getResources().getString(R.string.feel_ok), true);
			dialogFragemnt.show(getFragmentManager(), "OKCancelDialog");
		} else {

			// A negative return from submit is reported at once. Any other return waits for the
			// ScoreResponse event.
			if (LocalCourseController.getInstance().submit() < 0) {
				ToastHelper.getInstance().showShort(
						getResources().getString(R.string.start_ranking_fail));
			}
		}
	}

	/**
	 * Each known error code gets its own message, and any other code shows the generic ranking
	 * failure.
	 */
	public void onEventMainThread(ScoreResponse event) {

		if (event.getCode() == ErrorCode.NO_ERROR.getCode()) {

			ToastHelper.getInstance().showShort(
					getResources().getString(R.string.ranking_succ));

		} else if (event.getCode() == ErrorCode.RANK_FAIL.getCode()) {

			ToastHelper.getInstance().showShort(
					getResources().getString(R.string.no_rank));

		} else if (event.getCode() == ErrorCode.RANKING_FAIL.getCode()) {

			ToastHelper.getInstance().showShort(
					getResources().getString(R.string.no_ranking));

		} else if (event.getCode() == ErrorCode.NETWORK_ERROR.getCode()) {

			ToastHelper.getInstance().showShort(
					getResources().getString(R.string.network_error));

		} else {

			ToastHelper.getInstance().showShort(
					getResources().getString(R.string.ranking_fail));

		}
	}

	public void onEventMainThread(PlaybackCompleteEvent event) {
		if (playback.position > 0 && playback.index >= 0
				&& playback.state == com.mirenix.utils.PlayState.PLAYING) {
			if (playback.index == event.getCount()) {
				if (voiceAnimator != null) {
					voiceAnimator.stop();
					voiceAnimator = null;
				}

				playback.state = com.mirenix.utils.PlayState.IDLE;
				// Continue with the following line unless this was the last one.
				if (!isLastItem(playback.index)) {
					if (LocalCourseController.getInstance()
							.getActiveRoleId() == playback.position) {
						setBubbleBackground(playback.index,
								R.drawable.chat_you_bg);

					} else {
						setBubbleBackground(playback.index,
								R.drawable.chat_img_from_bg_mask);
					}

					startPlaying(playback.index + 1);
				}

			}

		}
	}

	/**
	 * Type 1 when rank is 0 or less, 3 when the score is not a new best, 2 for a new best of at
	 * least 60, otherwise 1. Example: rank 5, new best, score 72 gives 2; the same with score 40
	 * gives 1.
	 */
	void showScoreDialog(ScoreResult result) {
		int type = 0;
		if (result.rank <= 0) {
			type = 1;
		} else if (!result.isNewBest) {
			type = 3;
		} else if (result.score >= 60) {
			type = 2;
		} else {
			type = 1;
		}
		ScoreDialogFragment dialogFragemnt = new ScoreDialogFragment(this,
				type, result.score);
		dialogFragemnt.show(getFragmentManager(), "ScoreDialog");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("PracticeFragmentScreen");

		stopPlaying();
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("PracticeFragmentScreen");
	}

}
