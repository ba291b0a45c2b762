/*
 * Runs the full hot-dialogue screen, a list of dialogues filtered by level, type and sort.
 * onCreate shows a progress view and calls tryLoad, which builds the list only once both the hot
 * dialogue count and the tag count are positive. Until then, tryLoad asks the managers for data
 * and a 200 ms retry is posted; success events call tryLoad again and cancel the retry. The filter
 * appears twice: one SelectLayout is the list header and a copy sits in a pinned bar. Selection
 * messages from the shared handler update selection, run applyFilter and rebuild the one-line
 * summary in headText, which replaces the header once it is scrolled away.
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
import com.minelor.trump.protocol.DialoguesChangedEvent;
import com.minelor.trump.protocol.HotDialoguesEvent;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.Tag;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

public class HotDialogueMoreActivity extends ActionBarActivity implements AbsListView.OnScrollListener {
    private ListView listView;
    private HotDialogueAdapter adapter;
    private RelativeLayout progressView;
    /**
     * The SelectLayout added as the list's header view, so it is list position 0; onScroll relies
     * on that.
     */
    private LinearLayout headerLayout;
    /**
     * Holds the pinned SelectLayout as child 0. Its visibility decides whether onSelectionMessage
     * applies a choice to it directly or parks the choice.
     */
    LinearLayout selectContainer;
    private TextView headText;
    /**
     * Started by showHeadSelect, and interrupted by showHeaderText, hideAll and onDestroy. It is
     * never set back to null.
     */
    private Thread loadThread;
    
    /**
     * One parked choice per group, kept while the pinned bar is hidden, until clearSelections
     * copies it into the bar.
     */
    private HotDialogueParkedChoice levelChoice = new HotDialogueParkedChoice(this);
	private HotDialogueParkedChoice typeChoice = new HotDialogueParkedChoice(this);
	private HotDialogueParkedChoice sortChoice = new HotDialogueParkedChoice(this);
	
	private HotDialogueFilter selection = new HotDialogueFilter(this);
    
	@SuppressLint("HandlerLeak")
    Handler handler = new HotDialogueMoreHandler(this);

    /**
     * Created by the first scheduleRetry. cancelPending sets it and pendingTask back to null, so
     * null means no retry is queued.
     */
    private Handler delayHandler;
    private HotDialogueRefreshTask pendingTask;

	/**
	 * type is 1-based over the tag cache, so type 3 reads getTag(2). Type 0 means no tag and
	 * passes id 0. Sort 0 passes true; any other sort passes false.
	 */
	private void applyFilter(int level, int type, int sort) {
		long tagId = 0L;
        if (type > 0) {
            Tag tag = TagCache.getInstance().getTag(type - 1);
            assert tag != null;
            tagId = tag.getId();
        }
        DialogueManager.getInstance().filterHot(level, tagId, sort == 0);
	}

	/**
	 * The first call builds the list, which also hides the progress view; later calls only tell
	 * the adapter its data changed.
	 */
	final void refreshList() {
		if (adapter == null) {
        	initList();
        } else {
        	adapter.notifyDataSetChanged();
        }
	}

	final void showToast(Message message) {
		Toast.makeText(this, String.valueOf(message.obj), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The callback is removed before the references are dropped, so a queued retry cannot fire.
	 * The next scheduleRetry then makes a fresh handler and task.
	 */
	final void cancelPending() {
		if (delayHandler != null) {
            delayHandler.removeCallbacks(pendingTask);
            delayHandler = null;
            pendingTask = null;
        }
	}

	/**
	 * Returns true only when both caches hold data, after refreshing the list and both
	 * SelectLayouts. Otherwise it asks DialogueManager and TagCache for their hot status and
	 * returns false, leaving a later event or retry to try again.
	 */
	final boolean tryLoad() {
		boolean loaded = false;
        if (hasData()) {
            refreshList();
            ((SelectLayout)headerLayout).refresh();
            ((SelectLayout)selectContainer.getChildAt(0)).refresh();
            loaded = true;
        } else {
            DialogueManager.getInstance().getHotStatus();
            TagCache.getInstance().hotTagStatus();
        }
        return loaded;
	}

	final void openDetail(Message message) {
		long id = Long.valueOf(String.valueOf(message.obj));
        Intent intent = new Intent(this, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("type", DetailType.DIALOGUE_ID.ordinal());
        intent.putExtras(bundle);
        startActivity(intent);
	}
	
	private boolean hasData() {
		// Both must be positive, because the list shows hot dialogues and a type choice reads its
		// tag from TagCache.
		return DialogueManager.getInstance().getHotCount() > 0
				&& TagCache.getInstance().tagCount() > 0;
	}
	
	/**
	 * Reuses the existing handler and task while they exist, so each call posts the same
	 * pendingTask again, 200 ms after that call.
	 */
	final void scheduleRetry() {
		if (delayHandler == null) {
			delayHandler = new Handler();
			pendingTask = new HotDialogueRefreshTask(this);
		}
		delayHandler.postDelayed(pendingTask, 200);
	}

	/**
	 * Handles a choice for the list header. The list content is moved and both top bars are hidden
	 * before the header item is updated and the filter is reapplied. adapter is called directly,
	 * so the list must already be built.
	 */
	final void onSelectionChanged(Message message) {
		listView.scrollTo(10, 10);
		hideAll();
        ((SelectLayout)headerLayout).updateItem(message.arg2, message.arg1);
        // 101, 102 and 103 feed level, type and sort, the three arguments of applyFilter.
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
	
	// arg1 picks the filter group (101, 102, 103), arg2 the chosen item
	final void onSelectionMessage(Message message) {
		if (message.arg1 == 101) {
            selection.level = message.arg2;
            // While the pinned bar is hidden, the choice is parked in levelChoice, typeChoice or sortChoice.
            // clearSelections later replays it into the bar.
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
        // This runs for any arg1, so an unknown group reapplies the current filter unchanged.
        applyFilter(selection.level, selection.type, selection.sort);
        adapter.notifyDataSetInvalidated();
        updateHeaderText();
	}

	/**
	 * Replays the three parked choices into the pinned bar, each as updateItem(position, group),
	 * in the same item-then-group order used elsewhere, and resets each choice after use. The
	 * message argument is not read.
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
	 * The scroll listener is attached only here, so headText cannot be swapped in before there is
	 * data. Hiding progressView ends the loading state set in onCreate.
	 */
	private void initList() {
		adapter = new HotDialogueAdapter(this, handler);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        progressView.setVisibility(View.GONE);
	}

	/**
	 * Example: level 2, type 0, sort 1 gives getLevel(2) + "." + getSort(1). A group at 0 is left
	 * out, and the sort part is always present.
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

        // The activity registers before tryLoad makes its first requests, so the HotDialoguesEvent
        // and HotTagsEvent answering them reach it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_hot_dialogue_more);
        listView = (ListView) findViewById(R.id.list_view);
        headText = (TextView) findViewById(R.id.head_text);
        selectContainer = (LinearLayout) findViewById(R.id.head_select);
        progressView = (RelativeLayout) findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        // The header copy goes into the list with argument 3 and the pinned copy gets 4; both post
        // to the same handler.
        headerLayout = new SelectLayout(this, handler, 3);
        listView.addHeaderView(headerLayout);
        selectContainer.addView(new SelectLayout(this, handler, 4));

        // The summary is built before both top bars are hidden, so headText already has text when
        // scrolling first shows it.
        updateHeaderText();
        headText.setVisibility(View.GONE);
        selectContainer.setVisibility(View.GONE);
        headText.setOnClickListener(new HotDialogueHeadClickListener(this));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.hot_dlg));
        boolean loadFinished = tryLoad();
        if (!loadFinished) {
            scheduleRetry();
        }
    }

    @Override
    public void onDestroy() {
        // The queued retry is removed and the bus unregistered first, so neither a retry nor an
        // event reaches the activity during teardown.
        cancelPending();
        EventBus.getDefault().unregister(this);
        // Puts the singleton's hot filter back to no level, no tag and sort 0, as applyFilter maps
        // them, because that instance outlives this activity.
        DialogueManager.getInstance().filterHot(0, 0L, true);
        headerLayout.removeAllViews();
        if (loadThread != null) {
            loadThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page tracking; onPageEnd here pairs with onPageStart in onResume.
        MobclickAgent.onPageEnd("HotDialogueMoreActivityScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HotDialogueMoreActivityScreen");
        MobclickAgent.onResume(this);
    }

    public void onEventMainThread(DialoguesChangedEvent event) {
        // The list is built once the caches are filled; an event before that has nothing to show.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only NO_ERROR and USER_KICKOUT are acted on, and any other code leaves a queued retry as it
     * is. On success the retry is cancelled only if tryLoad found both caches filled.
     */
    public void onEventMainThread(HotDialoguesEvent response) {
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
     * Handled the same way as HotDialoguesEvent.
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

    /**
     * Acts only when the screen is not already in the summary state, so repeated onScroll calls do
     * nothing. The watcher thread is interrupted as the pinned bar goes away.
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
     * Each switch to the pinned bar starts a new VisibilityWatcher thread and stores it in
     * loadThread.
     */
    public void showHeadSelect() {
        if (headText.getVisibility() != View.GONE || selectContainer.getVisibility() != View.VISIBLE) {
            selectContainer.setVisibility(View.VISIBLE);
            headText.setVisibility(View.GONE);
            loadThread = new Thread(new VisibilityWatcher(this));
            loadThread.start();
        }
    }

    public void hideAll() {
        if (selectContainer.getVisibility() == View.VISIBLE || headText.getVisibility() == View.VISIBLE) {
            if (loadThread != null) {
                loadThread.interrupt();
            }
            headText.setVisibility(View.GONE);
            selectContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * firstVisibleItem stays 0 while the header SelectLayout is on screen. Past it, the summary
     * line takes its place.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 0) {
            showHeaderText();
        } else {
            hideAll();
        }
    }
}
