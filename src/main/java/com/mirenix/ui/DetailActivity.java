/*
 * Runs the detail screen for one scene and, optionally, one dialogue in it: ids come from the
 * launching intent or saved state, a ViewPager of SceneTabAdapter tabs is built, and each onStart
 * asks LocalCourseController to prepare and then start the course. A result of 0 hides the
 * progress view and resumes the tab fragments, a negative result is retried through a Handler post
 * 200 ms later, and a positive result waits behind the progress view for StartCourseResultEvent or
 * PrepareCourseResultEvent. onStop cancels the retry and abandons the start, so each onStart loads
 * again.
 */
package com.mirenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirenix.utils.KickoutDialogHelper;
import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.mirenix.utils.ToastHelper;
import com.mirenix.utils.UnderlinePageIndicatorEx;
import com.minelor.lexicon.core.WordLookup;
import com.minelor.trump.protocol.PrepareCourseResultEvent;
import com.minelor.trump.protocol.StartCourseResultEvent;
import com.minelor.trump.protocol.SwitchDialogueResultEvent;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.scene.DialogueLine;
import com.minelor.trump.scene.DialogueLineList;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {
	/**
	 * There are three frame drawables each, in array order, for the right and left voice-playing
	 * animations; they are public and static, so they are read without an instance.
	 */
	public static int[] rightVoiceFrames = { R.drawable.chatfrom_right_voice_playing_f1, R.drawable.chatfrom_right_voice_playing_f2, R.drawable.chatfrom_right_voice_playing_f3 };
	public static int[] leftVoiceFrames = { R.drawable.chatfrom_left_voice_playing_f1, R.drawable.chatfrom_left_voice_playing_f2, R.drawable.chatfrom_left_voice_playing_f3 };

	private SceneTabAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;
	
	private RelativeLayout progressView;
	private LoadingDialogFragment dialog;

	/**
	 * A value of 0 means unset; a dialogueId above 0 makes loadStatus start that dialogue's
	 * course, while 0 starts the whole scene.
	 */
	private long sceneId = 0;
	private long dialogueId = 0;
	/**
	 * handler and refreshTask are made together on demand and cleared together by cancelRefresh,
	 * so a null handler means no retry can be pending.
	 */
	private Handler handler;
	private DetailStateRunnable refreshTask;
	final void scheduleRefresh() {
		if (handler == null) {
			handler = new Handler();
			refreshTask = new DetailStateRunnable(this);
		}
		// Each call posts refreshTask again, 200 ms later, on the looper of the thread that first
		// created the handler.
		handler.postDelayed(refreshTask, 200);
	}
	final void cancelRefresh() {
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
			handler = null;
			refreshTask = null;
		}
	}
	
	/**
	 * Callers treat 0 as started, a negative code as a reason to retry, and a positive code as a
	 * reply still to come.
	 */
	private int loadStatus() {
		if (dialogueId > 0) {
			return LocalCourseController.getInstance().startCourse(sceneId, dialogueId);
		} else {
			return LocalCourseController.getInstance().startScene(sceneId);
		}
	}
	
	final int getSceneState() {
		// Returning -1 makes updateProgress retry; an intent of unknown type, for example, leaves
		// sceneId at 0 and ends here.
		if (sceneId <= 0 || dialogueId < 0) {
			// error state
			return -1;
		}

		// Only a prepare code of 0 goes on to the start step; any other code is returned
		// unchanged.
		int ret = LocalCourseController.getInstance().prepareCourse(sceneId);
		if (ret == 0) {
			return loadStatus();
		}
		return ret;
	}
	
	private void cacheDialogueNames() {
		DialogueLineList scoreSheet = LocalCourseController.getInstance().getScoreSheet();
		// Lines with null or empty text are skipped, so texts "Hi", "" and null give the list
		// [Hi]; nothing is requested for a null or empty sheet.
		if (scoreSheet != null && scoreSheet.size() > 0) {
			List<String> userSays = new ArrayList<String>();
			for (int i=0; i<scoreSheet.size(); ++i) {
				DialogueLine dl = scoreSheet.getLine(i);
				if (dl != null && dl.text != null && !"".equals(dl.text)) {
					userSays.add(dl.text);
				}
			}

			WordLookup.getInstance().requestLookupId(sceneId, userSays);
		}
	}
	
	private void updateProgress() {
		int state = getSceneState();
		// A positive state keeps the progress view up without a retry, leaving the rest of the
		// load to the event handlers below.
		if (state == 0) {
			progressView = (RelativeLayout) findViewById(R.id.progress);
			progressView.setVisibility(View.GONE);
			
			pagerAdapter.resumeFragments();
			cacheDialogueNames();
		} else {
			if (state < 0) {
				scheduleRefresh();
			}
			progressView = (RelativeLayout) findViewById(R.id.progress);
			progressView.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateTitle() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		if (sceneId > 0) {
			SceneUpdate scene = SceneCache.getInstance().getScene(sceneId);
			if (scene != null) {
				actionBar.setTitle(scene.getTitle());
			}
		}
	}
	
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private void showDialog() {
		if (dialog == null) {
			dialog = LoadingDialogFragment.newInstance();
			dialog.show(getSupportFragmentManager(), "DetailActivity");
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * 0 switches right away, a negative code shows a toast, and a positive one waits behind the
	 * loading dialog until SwitchDialogueResultEvent arrives.
	 */
	public void switchToDialogue(long dialogueId) {
		int ret = LocalCourseController.getInstance().prepareRecord(dialogueId);
		if (ret == 0) {
			pagerAdapter.reloadFragments();
			underlineIndicator.setCurrentItem(1);
		} else if (ret < 0) {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.switch_dialogue_fail));
		} else {
			showDialog();
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// The other tabs' tips are dismissed when tab 1 is selected; its own dictionary tip stays.
		if (position == 1) {
			TipPopupManager.getInstance().dismissTips(TipType.START_PRACTICE, TipType.START_SPEAKING,
					TipType.SCORE, TipType.SWITCH_ROLE, TipType.ADD_LOCAL_COURSE, TipType.WORD_COLOR);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This pairs with unregister in onDestroy, so the onEventMainThread handlers get events on
		// the main thread for the activity's whole life; priority 0 is the default.
		de.greenrobot.event.EventBus.getDefault().register(this, 0);

		int startTab = 0;
		// After re-creation, the saved ids and tab replace the intent's; onSaveInstanceState shows
		// where they come from.
		if (savedInstanceState != null) {
			sceneId = savedInstanceState.getLong("sceneId");
			dialogueId = savedInstanceState.getLong("dialogueId");
			startTab = savedInstanceState.getInt("currentItemPos");
			// A dialogue switch still pending keeps its re-created dialog.
			dialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("DetailActivity");
		} else {
			// Java assert statements are checked only when assertions are enabled, so none of
			// these checks run by default.
			Bundle bundle = getIntent().getExtras();
			assert(bundle != null);
			// The type picks how "id" is read and which tab opens: SCENE_ID and PUSH_SCENE give a
			// scene and tab 0, DIALOGUE_ID gives a dialogue whose scene is looked up and tab 1,
			// and LOCAL_COURSE_ID gives a scene whose saved course may name a dialogue and tab 2.
			int detailType = bundle.getInt("type");
			if (detailType == DetailType.SCENE_ID.ordinal()) {
				sceneId = bundle.getLong("id");
				assert(sceneId > 0);
				startTab = 0;
			} else if (detailType == DetailType.DIALOGUE_ID.ordinal()) {
				dialogueId = bundle.getLong("id");
				assert(dialogueId > 0);
				DialogueUpdate dialogue = DialogueManager.getInstance().getDialogue(dialogueId);
				assert(dialogue != null);
				sceneId = dialogue.getSceneId();
				assert(sceneId > 0);
				
				startTab = 1;
			} else if (detailType == DetailType.LOCAL_COURSE_ID.ordinal()) {
				sceneId = bundle.getLong("id");
				assert(sceneId > 0);
				LocalCourse course = LocalCourseController.getInstance().getCourse(sceneId);
				assert(course != null);
				if (course.getDialogueId() != null && course.getDialogueId() > 0) {
					dialogueId = course.getDialogueId();
				} else {
					dialogueId = 0;
				}
				assert(dialogueId >= 0);
				
				startTab = 2;
			} else if (detailType == DetailType.PUSH_SCENE.ordinal()) {
				sceneId = bundle.getLong("id");
				assert(sceneId > 0);
				startTab = 0;
			}
		}
		
		setContentView(R.layout.activity_detail);

		pagerAdapter = new SceneTabAdapter(this, getSupportFragmentManager(), getResources().getStringArray(R.array.detail_title));
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// This keeps up to three pages on each side of the current one in memory instead of
		// destroying them.
		viewPager.setOffscreenPageLimit(3);
		
		tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
		underlineIndicator.setViewPager(viewPager);
		tabIndicator.setViewPager(viewPager);
		underlineIndicator.setFades(false);
		// This chains the page-change listeners: the tab indicator to the underline indicator, and
		// the underline indicator to this activity.
		tabIndicator.setOnPageChangeListener(underlineIndicator);
		underlineIndicator.setOnPageChangeListener(this);
		if (startTab != 0) {
			underlineIndicator.setCurrentItem(startTab);			
		}
		
		updateTitle();
	}

	@Override
	public void onDestroy() {
		// EventBus would otherwise keep holding and calling this activity after it is destroyed.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(StartCourseResultEvent event) {
		// Events for other scenes are ignored; success repeats the state-0 work of updateProgress
		// after cancelling any pending retry, and codes other than success and kickout schedule
		// another try.
		if (event.getSceneId() == sceneId) {
			if (event.getCode() == ErrorCode.NO_ERROR.getCode()) {
				assert(pagerAdapter != null);
				cancelRefresh();
				
				progressView.setVisibility(View.GONE);
				updateTitle();
				pagerAdapter.resumeFragments();
				cacheDialogueNames();
			} else if (event.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
				// 用户账号异地登录，被挤下线
				KickoutDialogHelper.showKickoutDialog(this);
			} else {
				scheduleRefresh();
			}
		}
	}
	
	public void onEventMainThread(SwitchDialogueResultEvent event) {
		// This handler is not filtered by scene, and the loading dialog is dismissed first
		// whatever the outcome.
		dismissDialog();
		if (event.getCode() == ErrorCode.NO_ERROR.getCode()) {
			assert(pagerAdapter != null);
			TipPopupManager.getInstance().dismissPopup();
			pagerAdapter.reloadFragments();
			underlineIndicator.setCurrentItem(1);
		} else if (event.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
			// 用户账号异地登录，被挤下线
			KickoutDialogHelper.showKickoutDialog(this);
		} else {
			ToastHelper.getInstance().showShort(getResources().getString(R.string.switch_dialogue_fail));
		}
	}

	public void onEventMainThread(PrepareCourseResultEvent event) {
		if (event.getSceneId() == sceneId) {
			if (event.getCode() == ErrorCode.NO_ERROR.getCode()) {
				// A prepared course moves on to the start step, and a negative start code
				// schedules a retry.
				int ret = loadStatus();
				if (ret < 0) {
					scheduleRefresh();
				}
			} else if (event.getCode() == ErrorCode.USER_KICKOUT.getCode()) {
				// 用户账号异地登录，被挤下线
				KickoutDialogHelper.showKickoutDialog(this);
			} else {
				scheduleRefresh();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only PUSH_SCENE intents act, and others are ignored; the new scene reuses this
		// activity's pager, opening in scene mode on tab 0.
		Bundle bundle = intent.getExtras();
		assert(bundle != null);
		int detailType = bundle.getInt("type");
		if (detailType == DetailType.PUSH_SCENE.ordinal()) {
			sceneId = bundle.getLong("id");
			// scene mode
			dialogueId = 0;
			assert(sceneId > 0);
				
			underlineIndicator.setCurrentItem(0);
			updateTitle();

			TipPopupManager.getInstance().dismissPopup();
			updateProgress();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Ids the controller currently holds win over the fields, so a re-created screen restores
		// the course and dialogue in use; switchToDialogue never updates the dialogueId field.
		LocalCourseController courseController = LocalCourseController.getInstance();
		SceneUpdate course = courseController.getCurrentCourse();
		if (course != null) {
			outState.putLong("sceneId", course.getId());
		} else {
			outState.putLong("sceneId", sceneId);
		}
		DialogueUpdate dialogue = courseController.getCurrentDialogue();
		if (dialogue != null) {
			outState.putLong("dialogueId", dialogue.getId());
		} else {
			outState.putLong("dialogueId", dialogueId);
		}
		
		if (pagerAdapter == null || pagerAdapter.getCurrentPosition() < 0) {
			outState.putInt("currentItemPos", 0);
		} else {
			outState.putInt("currentItemPos", pagerAdapter.getCurrentPosition());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This runs on every start, so loading begins again after onStop abandoned it.
		updateProgress();
	}

	@Override
	public void onStop() {
		// The retry is cancelled first, so no queued refreshTask runs while the screen is stopped.
		cancelRefresh();
		LocalCourseController.getInstance().abandonStart();
		TipPopupManager.getInstance().dismissPopup();
		super.onStop();
	}

}
