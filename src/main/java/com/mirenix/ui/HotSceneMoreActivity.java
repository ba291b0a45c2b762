/*
 * Runs the full hot-scene screen, a list of scenes filtered by level, type and sort. onCreate
 * shows a progress view and calls tryLoad, which builds the list only once SceneCache and TagCache
 * both hold entries. Until then, tryLoad requests their hot status and a 200 ms retry is posted;
 * success events call tryLoad again and drop the retry. The filter sits in a SelectLayout used as
 * the list header and in a pinned copy. restoreSelection updates the header copy, and
 * onSelectionChanged updates the pinned copy or parks the choice; both end in applyFilter, an
 * adapter reset and a new summary in headText.
 */
package com.mirenix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenix.utils.KickoutDialogHelper;
import com.minelor.trump.protocol.HotTagsEvent;
import com.minelor.trump.protocol.ScenesChangedEvent;
import com.minelor.trump.protocol.HotScenesEvent;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.Tag;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

public class HotSceneMoreActivity extends ActionBarActivity implements AbsListView.OnScrollListener {
    private ListView listView;
    private HotSceneMoreAdapter adapter;
    private RelativeLayout progressView;
    /**
     * The list's header view, at list position 0, which is what onScroll tests for.
     */
    private LinearLayout headerLayout;
    private TextView headText;

    /**
     * Holds the pinned SelectLayout as child 0; while it is GONE, choices go to the three parked
     * fields instead.
     */
    LinearLayout selectContainer;
    private HotSceneParkedChoice levelChoice = new HotSceneParkedChoice(this);
	private HotSceneParkedChoice typeChoice = new HotSceneParkedChoice(this);
	private HotSceneParkedChoice sortChoice = new HotSceneParkedChoice(this);
    /**
     * Current level, type and sort. Every selection path writes one of these and then passes all
     * three to applyFilter.
     */
    private HotSceneFilter selection = new HotSceneFilter(this);
    /**
     * Started by showHeadSelect, and interrupted by showHeaderText and hideAll.
     */
    private Thread loadThread;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new HotSceneMoreHandler(this);
    /**
     * Null whenever no retry is queued; scheduleRetry creates it together with pendingTask, and
     * cancelPending clears both.
     */
    private Handler delayHandler;
    private HotSceneRefreshTask pendingTask;

	/**
	 * type is a 1-based tag index, so type 2 reads getTag(1). Type 0 passes id 0. Only sort 0
	 * passes true.
	 */
	private void applyFilter(int level, int type, int sort) {
		long tagId = 0L;
        if (type > 0) {
            Tag tag = TagCache.getInstance().getTag(type - 1);
            assert tag != null;
            tagId = tag.getId();
        }
        SceneCache.getInstance().filterHotScenes(level, tagId, sort == 0);
	}

	final void showToast(Message message) {
		Toast.makeText(this, String.valueOf(message.obj), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The detail screen receives the id and the scene-id type, so it shows a scene.
	 */
	final void openDetail(Message message) {
		long id = Long.valueOf(String.valueOf(message.obj));
        Intent intent = new Intent(this, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("type", DetailType.SCENE_ID.ordinal());
        intent.putExtras(bundle);
        startActivity(intent);
	}

	// arg1 picks the filter group (101, 102, 103), arg2 the chosen item
	final void onSelectionChanged(Message message) {
		// While the pinned bar is hidden, the choice is kept in levelChoice, typeChoice or sortChoice.
		// Otherwise it goes straight into the pinned SelectLayout.
		if (message.arg1 == 101) {
            selection.level = message.arg2;
            if(selectContainer.getVisibility() == View.GONE) {
                levelChoice.update(message.arg1, message.arg2);
            } else {
                ((SelectLayout)selectContainer.getChildAt(0)).updateItem(message.arg2, message.arg1);
            }
        } else if (message.arg1 == 102) {
            selection.type = message.arg2;
            if(selectContainer.getVisibility() == View.GONE) {
                typeChoice.update(message.arg1, message.arg2);
            } else {
                ((SelectLayout)selectContainer.getChildAt(0)).updateItem(message.arg2, message.arg1);
            }
        } else if (message.arg1 == 103) {
            selection.sort = message.arg2;
            if(selectContainer.getVisibility() == View.GONE) {
                sortChoice.update(message.arg1, message.arg2);
            } else {
                ((SelectLayout)selectContainer.getChildAt(0)).updateItem(message.arg2, message.arg1);
            }
        }
        applyFilter(selection.level, selection.type, selection.sort);
        // adapter is called directly, so a selection must not arrive before tryLoad has built the
        // list.
        adapter.notifyDataSetInvalidated();
        updateHeaderText();
	}
	
	/**
	 * Moves the list content, hides both top bars, then writes the choice into the header
	 * SelectLayout, item first and group second, before reapplying the filter.
	 */
	final void restoreSelection(Message message) {
		listView.scrollTo(10, 10);
		hideAll();
        ((SelectLayout)headerLayout).updateItem(message.arg2, message.arg1);
        if (message.arg1 == 101) {
            selection.level = message.arg2;
        } else if (message.arg1 == 102) {
            selection.type = message.arg2;
        } else if (message.arg1 == 103) {
        	selection.sort = message.arg2;
        }
        applyFilter(selection.level, selection.type, selection.sort);
        adapter.notifyDataSetInvalidated();
        updateHeaderText();
	}

	/**
	 * Copies each parked choice into the pinned bar as updateItem(position, group) and resets it
	 * after use. The message argument is not read.
	 */
	final void clearSelections(Message message) {
		((SelectLayout)(selectContainer.getChildAt(0))).updateItem(levelChoice.position, levelChoice.group);
        levelChoice.reset();
        ((SelectLayout)(selectContainer.getChildAt(0))).updateItem(typeChoice.position, typeChoice.group);
        typeChoice.reset();
        ((SelectLayout)(selectContainer.getChildAt(0))).updateItem(sortChoice.position, sortChoice.group);
        sortChoice.reset();
	}
	
	/**
	 * Both counts must be positive: scenes for the list, and tags because a type choice looks its
	 * tag up in TagCache.
	 */
	private boolean hasData() {
		return SceneCache.getInstance().hotCount() > 0
				&& TagCache.getInstance().tagCount() > 0;
	}

	/**
	 * The callback is removed before the references are dropped, so a queued retry cannot run. A
	 * later scheduleRetry builds a new handler and task.
	 */
	final void cancelPending() {
		if (delayHandler != null) {
            delayHandler.removeCallbacks(pendingTask);
            delayHandler = null;
            pendingTask = null;
        }
	}

	/**
	 * While the handler exists, every call reposts the same task 200 ms from that moment.
	 */
	final void scheduleRetry() {
		if (delayHandler == null) {
			delayHandler = new Handler();
			pendingTask = new HotSceneRefreshTask(this);
		}
		delayHandler.postDelayed(pendingTask, 200);
	}

	/**
	 * Returns true only when both caches are filled, after refreshing the list and both
	 * SelectLayouts; otherwise it sends the two status requests and returns false.
	 */
	final boolean tryLoad() {
		boolean loaded = false;
        if (hasData()) {
            refreshList();
            ((SelectLayout)headerLayout).refresh();
            ((SelectLayout)selectContainer.getChildAt(0)).refresh();
            loaded = true;
        } else {
            SceneCache.getInstance().hotStatus();
            TagCache.getInstance().hotTagStatus();
        }
        return loaded;
	}

	/**
	 * The adapter gets the handler and the scene_level labels. The scroll listener is attached
	 * only now, so the summary line cannot appear before data, and the progress view is hidden.
	 */
	private void initList() {
        adapter = new HotSceneMoreAdapter(handler, this, getResources().getStringArray(R.array.scene_level));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        progressView.setVisibility(View.GONE);
	}

	/**
	 * The first call builds the list; later calls only notify the adapter.
	 */
	final void refreshList() {
		if (adapter == null) {
        	initList();
        } else {
        	adapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * Example: level 1, type 3, sort 0 gives getLevel(1) + "." + getType(3) + "." + getSort(0).
	 */
	private void updateHeaderText() {
        String s = "";
        if (selection.level > 0) {
            s += (((SelectLayout) headerLayout).getLevel(selection.level) + ".");
        }
        if (selection.type > 0) {
            s += (((SelectLayout) headerLayout).getType(selection.type) + ".");
        }
        s += ((SelectLayout) headerLayout).getSort(selection.sort);
        headText.setText(s);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before tryLoad sends its requests, so the HotScenesEvent and HotTagsEvent
        // answering them reach this activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_hot_scene_more);
        listView = (ListView) findViewById(R.id.list_view);
        headText = (TextView) findViewById(R.id.head_text);
        selectContainer = (LinearLayout) findViewById(R.id.head_select);
        progressView = (RelativeLayout) findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        // The header copy lives inside the list with argument 3; the pinned copy gets 4, and both
        // share handler.
        headerLayout = new SelectLayout(this, handler, 3);
        listView.addHeaderView(headerLayout);
        selectContainer.addView(new SelectLayout(this, handler, 4));

        // The summary is built while both top bars are still being set up, so headText has text
        // before it is first shown.
        updateHeaderText();
        headText.setVisibility(View.GONE);
        selectContainer.setVisibility(View.GONE);
        headText.setOnClickListener(new HotSceneHeadClickListener(this));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.hot_scene));
        boolean loadFinished = tryLoad();
        if (!loadFinished) {
            scheduleRetry();
        }
    }

    @Override
    public void onDestroy() {
        cancelPending();
        EventBus.getDefault().unregister(this);
        // Resets the SceneCache singleton's hot filter to no level, no tag and sort 0, because the
        // singleton outlives this activity.
        SceneCache.getInstance().filterHotScenes(0, 0L, true);
        headerLayout.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page tracking; onPageEnd here pairs with onPageStart in onResume.
        MobclickAgent.onPageEnd("HotSceneMoreActivityScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HotSceneMoreActivityScreen");
        MobclickAgent.onResume(this);
    }

    public void onEventMainThread(ScenesChangedEvent event) {
        // Before the first load there is no adapter, and refreshList shows the data once it is in.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only NO_ERROR and USER_KICKOUT are acted on; other codes leave any queued retry in place. A
     * success drops the retry only when tryLoad reports both caches filled.
     */
    public void onEventMainThread(HotScenesEvent response) {
        if (response.getCode() == ErrorCode.NO_ERROR
                .getCode()) {
            boolean loadFinished = tryLoad();
            if (loadFinished) {
                cancelPending();
            }
        } else if (response.getCode() == ErrorCode.USER_KICKOUT
                .getCode()) {
            cancelPending();
            KickoutDialogHelper.showKickoutDialog(this);
        }

    }

    /**
     * Same handling as HotScenesEvent.
     */
    public void onEventMainThread(HotTagsEvent response) {

        if (response.getCode() == ErrorCode.NO_ERROR
                .getCode()) {
            boolean loadFinished = tryLoad();
            if (loadFinished) {
                cancelPending();
            }
        } else if (response.getCode() == ErrorCode.USER_KICKOUT
                .getCode()) {
            // The queued retry is stopped before the kickout dialog is shown.
            cancelPending();
            KickoutDialogHelper.showKickoutDialog(this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the header SelectLayout, so any larger first position means the header has
        // scrolled out of view.
        if (firstVisibleItem > 0) {
            showHeaderText();
        } else {
            hideAll();
        }
    }

    /**
     * Acts only when the screen is not already in the summary state, so repeated scroll callbacks
     * cost nothing; the poll thread is interrupted as the pinned bar hides.
     */
    public void showHeaderText() {
        if (headText.getVisibility() != View.VISIBLE || selectContainer.getVisibility() != View.GONE) {
            headText.setVisibility(View.VISIBLE);
            selectContainer.setVisibility(View.GONE);
            if (loadThread != null) {
                loadThread.interrupt();
            }
        }
    }

    /**
     * Each switch to the pinned bar starts a new VisibilityPollTask thread and stores it in
     * loadThread.
     */
    public void showHeadSelect() {
        if (headText.getVisibility() != View.GONE || selectContainer.getVisibility() != View.VISIBLE) {
            selectContainer.setVisibility(View.VISIBLE);
            headText.setVisibility(View.GONE);
            loadThread = new Thread(new VisibilityPollTask(this));
            loadThread.start();
        }
    }

    /**
     * Hides both top bars when either is showing, interrupting the poll thread first.
     */
    public void hideAll() {
        if (selectContainer.getVisibility() == View.VISIBLE || headText.getVisibility() == View.VISIBLE) {
            if (loadThread != null) {
                loadThread.interrupt();
            }
            headText.setVisibility(View.GONE);
            selectContainer.setVisibility(View.GONE);
        }
    }
}
