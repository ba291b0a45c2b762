/*
 * Lists the current dialogue's lines, plays a stored practice recording for the tapped line,
 * highlights words found by touch lookup and shows the like count with its state. All data comes
 * from the LocalCourseController singleton: loadData reads the current dialogue, updates the like
 * view and binds a DelegatingAdapter whose rows come from createView. A shared PlaybackState
 * (selected row, role in position, IDLE or PLAYING) ties together onItemSelected, playVoiceAt,
 * stopPlayback, createView and the playback-complete handler, which moves on to the next line
 * until the last. Event bus registration spans onCreate to onDestroy, and loading needs the views
 * made in onCreateView.
 */
package com.mirenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.utils.PlayState;
import com.mirenix.utils.PlaybackState;
import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.mirenix.utils.UiUtils;
import com.minelor.lexicon.core.WordLookup;
import com.minelor.lexicon.model.Token;
import com.minelor.trump.protocol.PlaybackCompleteEvent;
import com.minelor.trump.protocol.LikeResultEvent;
import com.minelor.trump.protocol.RevokeLikeResultEvent;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueLine;
import com.minelor.trump.scene.DialogueLineList;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

public class DialogueFragment extends Fragment implements
        ItemSelectedListener, ItemViewProvider,
        DialogCallback, WordLookupCallback {

    private View rootView;

    private TextView praiseCount;

    private ListView listView;

    private RelativeLayout bottomLayout;

    private LinearLayout praiseLayout;

    private ImageView praiseImage;

    /**
     * Created on the first load that has a dialogue and then kept; later loads only invalidate it.
     */
    private DelegatingAdapter adapter;

    /**
     * Blinks the record icon of the playing row. It is stopped and cleared when playback stops,
     * when another row starts or when its row view is recycled, so at most one runs.
     */
    private BlinkBackgroundTask voiceAnimator;

    /**
     * Shared selection: index is the adapter row, position is the line's role passed to the
     * controller, and state is IDLE or PLAYING. stopPlayback and the completion handler act only
     * when position > 0 and index >= 0.
     */
    private PlaybackState playback;

    /**
     * When true, onCreateView loads data as soon as the views exist; newInstance sets it before
     * the view is made.
     */
    private Boolean pendingLoad = false;

    /**
     * Supplied by newInstance, or taken from the host activity in onCreate when none was given; it
     * is used to inflate the tip and to start BoundActivity.
     */
    private Context context;

    // loading dialog
    LoadingDialogFragment loadingDialog;

    public DialogueFragment() {
        playback = new PlaybackState();
    }

    /**
     * Maps an adapter position to its on-screen child by subtracting the first visible position,
     * so position 7 with row 5 first visible gives child 2; a row scrolled off gives null.
     */
    private View getChildView(int position) {
        int visibleIndex = position - listView.getFirstVisiblePosition();
        return listView.getChildAt(visibleIndex);
    }

    public static DialogueFragment newInstance(Context context,
                                               Boolean pendingLoad) {
        DialogueFragment fragment = new DialogueFragment();
        fragment.setContext(context);
        fragment.setPendingLoad(pendingLoad);
        return fragment;
    }

    /**
     * A null count shows 0. A true flag shows the filled icon in the bg colour, while false or
     * null shows the normal icon in dark gray; a null result leaves the view unchanged.
     */
    private void updatePraise(DialogueUpdate result) {
        if (result != null) {
            int count = result.getLcnt() != null ? result
                    .getLcnt() : 0;
            praiseCount.setText(String.valueOf(count));
            if (result.getFlag() != null && result.getFlag()){
            	praiseImage.setBackgroundResource(R.drawable.ico_appreciate);
            	praiseCount.setTextColor(getResources().getColor(R.color.bg));
            } else {
            	praiseImage.setBackgroundResource(R.drawable.ico_appreciate_nomal);
            	praiseCount.setTextColor(getResources().getColor(R.color.dark_gray));
            }
        }
    }

    /**
     * Recolours only a visible row; a row off screen takes its colour from createView when it is
     * bound.
     */
    private void setChildBackground(int position, int resId) {
        View view = null;
        int index = position - listView.getFirstVisiblePosition();
        view = listView.getChildAt(index);
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Records the new selection as IDLE, then starts the recording only when isRecordExist returns
     * 1 and startPracticePlayback returns 0; otherwise the row is selected but silent.
     */
    private void playVoiceAt(final int index, long position) {
        playback.index = index;
        playback.position = position;
        playback.state = PlayState.IDLE;

        if (LocalCourseController.getInstance()
                .isRecordExist(playback.position, playback.index) == 1) {
            // start play user voice
            int result = LocalCourseController.getInstance()
                    .startPracticePlayback(playback.position, playback.index);
            if (result == 0) {
                // update play state
                playback.state = PlayState.PLAYING;
            }
        }

        // For a row off screen, only a scroll is requested; createView then paints it white and
        // starts the blink when it binds.
        final View mView = getChildView(playback.index);
        if (mView == null) {
            listView.smoothScrollToPositionFromTop(playback.index, -1);
        } else {
            mView.setBackgroundResource(R.color.white);
            // When the row's top is within one row height of the bottom bar, the list scrolls by
            // that height, plus 5 pixels when the gap is 5 or less. With a row height of 120, a
            // gap of 80 scrolls 120 and a gap of 3 scrolls 125.
            float y1 = mView.getY();
            float y2 = bottomLayout.getY();
            int height = mView.getHeight();
            int scroll_y = height;
            if (Math.abs(y2 - y1) <= scroll_y) {
                if (Math.abs(y2 - y1) <= 5) {
                    scroll_y += 5;
                }
                listView.smoothScrollBy(scroll_y, 0);
            }
            // Any earlier blink is stopped first, so only this row's icon animates.
            if (playback.state == PlayState.PLAYING) {
                if (voiceAnimator != null) {
                    voiceAnimator.stop();
                }
                voiceAnimator = new BlinkBackgroundTask(
                        mView.findViewById(R.id.record),
                        DetailActivity.rightVoiceFrames);
                // start voice animations
                voiceAnimator.start(300);
            }
        }
    }

    /**
     * Adds the grey span only when the row in hit.offset is visible. The text is cast to
     * SpannableString and changed in place from the word's start to its end.
     */
    private void highlightSelection(WordHit hit) {
        if (hit == null || hit.word == null) {
            return;
        }
        View view = null;
        int firstIndex = listView.getFirstVisiblePosition();
        int lastIndex = listView.getLastVisiblePosition();
        if (hit.offset >= firstIndex && hit.offset <= lastIndex) {
            view = listView.getChildAt(hit.offset - firstIndex);
            TextView textView = (TextView) view.findViewById(R.id.content);
            if (textView != null) {
                SpannableString spans = (SpannableString) textView.getText();
                BackgroundColorSpan span = new BackgroundColorSpan(
                        Color.LTGRAY);
                spans.setSpan(span, hit.word.getStart(), hit.word.getEnd(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The first load creates the adapter in single-choice mode; later loads invalidate it so every
     * row is rebuilt from the controller's current score sheet. A null result does nothing.
     */
    private void bindAdapter(DialogueUpdate result) {
        if (result != null) {
            if (adapter == null) {
                adapter = new DelegatingAdapter(this);
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * True when index is the final line, for example size 5 with index 4; false when there is no
     * score sheet.
     */
    private boolean isLastPosition(int index) {
        DialogueLineList scoreSheet = LocalCourseController.getInstance()
                .getScoreSheet();
        if (scoreSheet != null) {
            return scoreSheet.size() == index + 1;
        }
        return false;
    }

    /**
     * Plays the line at nextIndex only if it is in range, using the line's role as the playback
     * position.
     */
    private void playItemAt(int nextIndex) {
        DialogueLineList scoreSheet = LocalCourseController.getInstance()
                .getScoreSheet();
        if (scoreSheet != null && scoreSheet.size() > nextIndex) {
            DialogueLine line = scoreSheet.getLine(nextIndex);
            if (line != null) {
                playVoiceAt(nextIndex, line.role);
            }
        }
    }

    /**
     * Tapping the selected row toggles its playback. Tapping another row stops any playback, greys
     * the previous row and selects the new one.
     */
    @Override
    public void onItemSelected(int position, long id) {
        if (playback.index == position) {
            if (playback.state == PlayState.IDLE) {
                // start play correct voice
                playVoiceAt(position, id);
            } else {
                assert playback.state == PlayState.PLAYING;
                // stop play current voice
                stopPlayback();
            }
        } else {
            if (playback.state == PlayState.PLAYING) {
                // stop play current view
                assert playback.index >= 0;
                stopPlayback();
            }
            // A negative index means nothing was selected yet, so there is no old row to grey.
            if (playback.index >= 0) {
                setChildBackground(playback.index, R.color.syj_light_gray);
            }
            // start play new voice
            playVoiceAt(position, id);
        }
    }

    /**
     * Uses the second visible child when more than one row is visible and the first otherwise; it
     * returns null without a list.
     */
    private View getPopupAnchorView() {
        if (listView == null) {
            return null;
        }
        View anchor = null;
        int firstChild = listView.getFirstVisiblePosition();
        int lastChild = listView.getLastVisiblePosition();
        if (firstChild < lastChild) {
            anchor = listView.getChildAt(1);
        } else {
            anchor = listView.getChildAt(0);
        }
        return anchor;
    }

    /**
     * Returns false only when the tip is still due but no anchor row exists; returns true when the
     * tip is shown now, was shown earlier or is already on screen.
     */
    private boolean showDictTipIfNeeded() {
        boolean tipProcessed = true;
        TipPopupManager popupManager = TipPopupManager.getInstance();
        // true if already showed tip
        // true if showing tip
        if (!popupManager.isTipShown(TipType.DICT)
                && !popupManager.isTipShowing(TipType.DICT)) {
            View anchorView = getPopupAnchorView();
            if (anchorView != null) {
                LayoutInflater inflator = LayoutInflater.from(context);
                TextView contentView = (TextView) inflator.inflate(R.layout.popup_up_tip, null);
                Resources res = context.getResources();
                String text = res.getString(R.string.tip_dict);
                contentView.setText(text);
                // Measuring gives the tip's size before it is shown. From it, xoff centres the tip
                // on the anchor, and yoff raises it by both heights and then lowers it by 30dp. An
                // anchor of 200x100, a tip of 120x40 and 30dp as 60 px give xoff 40 and yoff -80.
                UiUtils.measureView(contentView);
                int anchorHeight = anchorView.getHeight();
                int anchorWidth = anchorView.getWidth();
                int contentHeight = contentView.getMeasuredHeight();
                int contentWidth = contentView.getMeasuredWidth();
                // the distance of location
                int xoff = (anchorWidth - contentWidth) / 2;
                int yoff = 0 - anchorHeight - contentHeight
                        + UiUtils.dpToPx(context, 30.0F);
                popupManager.showTip(contentView, anchorView, xoff,
                        yoff, TipType.DICT);
            } else {
                tipProcessed = false;
            }
        }
        return tipProcessed;
    }

    /**
     * Builds one list row, reusing the ViewHolder kept in a recycled view's tag.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.list_dlg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.content);
            viewHolder.image = (NetworkImageView) convertView
                    .findViewById(R.id.user_image);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.record);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may still carry another row's blinking icon, so that blink is stopped
        // before the view is rebound.
        if (voiceAnimator != null
                && voiceAnimator.getTargetView() == viewHolder.icon) {
            voiceAnimator.stop();
            voiceAnimator = null;
        }
        DialogueLineList scoreSheet = LocalCourseController.getInstance().getScoreSheet();
        if (scoreSheet != null) {
            DialogueLine line = scoreSheet.getLine(position);
            // When the line or its practice user is missing, the view is returned without being
            // rebound.
            if (line != null) {
                User user = LocalCourseController.getInstance().getPracticeUser(line.role);
                if (user != null) {
                    viewHolder.image.setDefaultImageResId(R.drawable.avatar_default);
                    viewHolder.image.setErrorImageResId(R.drawable.avatar_default);
                    viewHolder.image.setImageUrl(user.getAvatar(),
                            ImageManager.getImageLoader());
                    viewHolder.title.setText(line.text);
                    viewHolder.title.setOnClickListener(new ItemClickListener(this, position,
                            line.role));
                    // Each binding gets a new lookup listener with this fragment as its callback,
                    // handling both touch and long press on the text.
                    WordLookupListener listener = new WordLookupListener(context,
                            getLayoutInflater(null), this);
                    // add lookup listener for dictionary
                    viewHolder.title.setOnTouchListener(listener);
                    viewHolder.title.setOnLongClickListener(listener);
                    viewHolder.icon.setBackgroundResource(R.drawable.chatfrom_right_voice_playing);
                    // The record icon shows only when a recording exists for this role and row;
                    // INVISIBLE keeps its space in the layout.
                    if (LocalCourseController.getInstance().isRecordExist(line.role,
                            position) == 1) {
                        viewHolder.icon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.icon.setVisibility(View.INVISIBLE);
                    }
                    // The selected row is white and the others light gray; a playing row scrolled
                    // back into view gets its blink restarted here.
                    if (position == playback.index) {
                        convertView.setBackgroundResource(R.color.white);
                        if (playback.state == PlayState.PLAYING
                                && voiceAnimator == null) {
                            voiceAnimator = new BlinkBackgroundTask(
                                    viewHolder.icon,
                                    DetailActivity.rightVoiceFrames);
                            voiceAnimator.start(300);
                        }
                    } else {
                        convertView.setBackgroundResource(R.color.syj_light_gray);
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public WordHit findWordAt(int x, int y) {
        int index = -1, start = listView.getFirstVisiblePosition(), end = listView
                .getLastVisiblePosition();
        View view = null;
        // Test each view to see if it contains the coordinates
        for (index = start; index <= end; index++) {
            view = listView.getChildAt(index - start);
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.content);
                if (textView != null) {
                    Layout tvLayout = textView.getLayout();
                    int[] arr = new int[2];
                    textView.getLocationOnScreen(arr);
                    int leftScreen = arr[0];
                    int rightScreen = leftScreen + textView.getWidth();
                    int topScreen = arr[1];
                    int bottomScreen = topScreen + textView.getHeight();
                    if (x >= leftScreen && x <= rightScreen && y >= topScreen
                            && y <= bottomScreen) {
                        // Coordinates are made relative to the text view, so a tap at x 150 on
                        // text starting at x 100 looks up horizontal offset 50 in that line.
                        int line = tvLayout.getLineForVertical(y - topScreen);
                        int xOffset = x - leftScreen;
                        int offset = tvLayout
                                .getOffsetForHorizontal(line, xOffset);
                        // found view, lookup word definition
                        Token token = WordLookup.getInstance()
                                .getDefinition(index, offset);
                        return (token == null ? null : new WordHit(token, index));
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private void clearHighlight(WordHit hit) {
        if (hit == null || hit.word == null) {
            return;
        }
        View selected = null;
        int firstIndex = listView.getFirstVisiblePosition();
        int lastIndex = listView.getLastVisiblePosition();
        if (hit.offset >= firstIndex && hit.offset <= lastIndex) {
            selected = listView.getChildAt(hit.offset - firstIndex);
            TextView textView = (TextView) selected.findViewById(R.id.content);
            if (textView != null) {
                SpannableString spans = (SpannableString) textView.getText();
                Object[] allSpans = spans.getSpans(0, spans.length(), BackgroundColorSpan.class);
                for (Object span : allSpans) {
                    if (span instanceof BackgroundColorSpan) {
                        spans.removeSpan(span);
                    }
                }
            }
        }
    }

    private void refreshPraise() {
        DialogueUpdate result = LocalCourseController.getInstance().getCurrentDialogue();
        updatePraise(result);
    }

    /**
     * Marks loading as wanted and loads at once; the views from onCreateView must already exist.
     */
    public void requestLoad() {
        pendingLoad = true;
        loadData();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void clearWord(WordHit hit) {
        clearHighlight(hit);
    }

    @Override
    public void changeWord(WordHit prev, WordHit current) {
        // A new word stops playback and dismisses the dictionary tip, marking it shown so it is
        // not offered again, before the highlight moves from prev to current.
        stopPlayback();
        TipPopupManager popupManager = TipPopupManager.getInstance();
        popupManager.dismissTips(TipType.DICT);
        popupManager.markTipShown(TipType.DICT);
        if (prev != null) {
            clearHighlight(prev);
        }
        highlightSelection(current);
    }

    public void setPendingLoad(Boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    /**
     * Stops a running playback, then clears playback state so no old index stays selected after
     * the rebuild.
     */
    public void reload() {
        stopPlayback();
        playback.reset();
        loadData();
    }

    /**
     * Acts only on a playing, valid selection: it stops the blink and the controller's playback
     * for the role. It keeps index, so the row stays selected.
     */
    public void stopPlayback() {
        if (playback.position > 0 && playback.index >= 0
                && playback.state == PlayState.PLAYING) {
            if (voiceAnimator != null) {
                voiceAnimator.stop();
                voiceAnimator = null;
            }
            LocalCourseController.getInstance().stopPracticePlayback(
                    playback.position);
            playback.state = PlayState.IDLE;
        }
    }

    /**
     * Does nothing while the controller has no current dialogue. The scroll listener is added only
     * while the dictionary tip has not been shown.
     */
    private void loadData() {
        DialogueUpdate result = LocalCourseController.getInstance().getCurrentDialogue();
        if (result != null) {
            updatePraise(result);
            bindAdapter(result);
            if (!TipPopupManager.getInstance().isTipShown(
                    TipType.DICT)) {
                listView.setOnScrollListener(new DictScrollListener(this));
            }
        }
    }

    @Override
    public void onPositive() {
        // show bind activity
        Intent intent = new Intent(context, BoundActivity.class);
        startActivity(intent);
    }

    @Override
    public void onNegative() {
    }

    /**
     * The tip method's result is not needed here.
     */
    public void onTipRequested() {
        showDictTipIfNeeded();
    }

    public void onPauseRequested() {
        this.stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialogue, null);

        listView = (ListView) rootView.findViewById(R.id.list);
        praiseLayout = (LinearLayout) rootView.findViewById(R.id.praise);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom);
        praiseCount = (TextView) rootView.findViewById(R.id.praise_num);
        praiseImage = (ImageView) rootView.findViewById(R.id.praise_img);

        praiseLayout.setOnClickListener(new PraiseClickListener(this));

        // Loads only if loading was asked for before the view existed; otherwise requestLoad or
        // reload loads later.
        if (pendingLoad) {
            this.loadData();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the onEventMainThread handlers below receive like, revoke and playback-complete
        // events on the main thread until onDestroy unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // A dialog still showing when the screen was re-created is re-created by the host's
        // fragment manager, and dismissed here on the response.
        loadingDialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("DialogueFragment");
        if (context == null) {
            this.context = this.getActivity();
        }
    }

    @Override
    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The loading dialog is closed whatever the result; the like view is refreshed only on
     * NO_ERROR.
     */
    public void onEventMainThread(RevokeLikeResultEvent response) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
            this.refreshPraise();
        }
    }

    public void onEventMainThread(LikeResultEvent response) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (response.getCode() == ErrorCode.NO_ERROR.getCode()) {
            this.refreshPraise();
        }
    }

    /**
     * Acts only when the finished recording's count matches the playing row. It then goes idle
     * and, unless the row is the last, greys the row and plays the next, so row 2 of 5 finishing
     * starts row 3.
     */
    public void onEventMainThread(PlaybackCompleteEvent response) {
        if (playback.position > 0 && playback.index >= 0
                && playback.state == PlayState.PLAYING
                && playback.index == response.getCount()) {
            if (voiceAnimator != null) {
                voiceAnimator.stop();
                voiceAnimator = null;
            }
            playback.state = PlayState.IDLE;
            if (!isLastPosition(playback.index)) {
                setChildBackground(playback.index, R.color.syj_light_gray);
                playItemAt(playback.index + 1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DialogueFragmentScreen");
        // Playback stops whenever the fragment leaves the foreground.
        this.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DialogueFragmentScreen");
    }
}
