/*
 * Shows the user's local courses in a list once LocalCourseController has its data. onCreateView
 * shows a progress view and either fills the list at once or posts CourseRefreshRunnable for 200
 * ms later. A LocalCourseListEvent from the EventBus cancels that posting and either refreshes the
 * list or shows the kick-out dialog. The first refresh builds the adapter and list listeners;
 * later ones only notify it.
 */
package com.mirenix.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirenix.utils.KickoutDialogHelper;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.protocol.LocalCourseListEvent;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 显示本地课程的Fragment
 *
 */
public class MyCourseFragment extends Fragment {
	public static MyCourseFragment newInstance(String param) {
		MyCourseFragment fragment = new MyCourseFragment();
		return fragment;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new MyCourseHandler(this);
	
	void showToast(Message message) {
		String text = String.valueOf(message.obj);
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
    /**
     * Check whether data availability from {@link LocalCourseController}
     * @return true: data available
     *         false: data not available
     */
	private boolean isCourseDataLoaded() {
		return LocalCourseController.getInstance().isInitialized();
	}

    /**
     * Removes the pending post and drops both the handler and the task, so the next
     * scheduleRefresh starts fresh; a second call does nothing.
     */
    final void cancelRefresh() {
    	if (refreshHandler != null) {
    		refreshHandler.removeCallbacks(refreshTask);
    		refreshHandler = null;
    		refreshTask = null;
    	}
	}
    
	final void handleStatusMessage(Message msg) {
		
	}	

    /**
     * Reuses the handler and task while they exist, so each call adds one more delayed run of the
     * same task.
     */
    final void scheduleRefresh() {
    	if (refreshHandler == null) {
    		refreshHandler = new Handler();
    		refreshTask = new CourseRefreshRunnable(this);
    	}
		refreshHandler.postDelayed(refreshTask, 200L);	
	}
    
	/**
	 * @return true: already refreshed, false: need refresh
	 */
	final boolean refreshIfLoaded() {
		boolean refreshed = false;
		if (isCourseDataLoaded()) {
    		refreshList();
    		refreshed = true;
    	} 
		return refreshed;
	}	
	
    /**
     * Needs the listView and progressView found in onCreateView; it is reached only from
     * refreshList while the fragment is attached.
     */
    private void setupAdapter() {
		String[] levels = getResources().getStringArray(R.array.scene_level);
		adapter = new CourseListAdapter(getActivity(), levels);
		listView.setAdapter(adapter);
		listView.setOnCreateContextMenuListener(new CourseContextMenuListener(this));
		listView.setOnItemClickListener(new CourseItemClickListener(this));
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing while detached. The first refresh after data is ready builds the adapter; each
	 * refresh hides the progress view.
	 */
	final void refreshList() {
		if (isAdded()) {	// attached to Activity
	    	if (adapter == null) {	// setup adapter after data ready
	    		setupAdapter();
	    	} else {
	    		adapter.notifyDataSetChanged();
	    		// A rebuilt view shows the progress view again.
	    		progressView.setVisibility(View.GONE);
	    	}
		}
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
      switch (item.getItemId()) {
        case 101:
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
          // The menu's list position is passed straight to the controller as its course index.
          LocalCourseController.getInstance().removeCourseAt(info.position);
          break;
      }
      return super.onContextItemSelected(item);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; events are delivered on the main thread to
		// onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view re-creation, so the list keeps its adapter, and the
		// lookups below re-bind the fields each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course, null);
		}

		
		listView = (ListView) rootView.findViewById(R.id.list_view);
		View emptyView = rootView.findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		progressView = (RelativeLayout) rootView.findViewById(R.id.progress);
		// Shown on every view creation and hidden again by refreshList.
		progressView.setVisibility(View.VISIBLE);
		
		// If the data is not ready yet, a delayed refresh is posted instead.
		if (!refreshIfLoaded()) scheduleRefresh();
		return rootView;
	}

	@Override
	public void onDestroy() {
		cancelRefresh();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(LocalCourseListEvent event) {
		// Any event stops the delayed refresh; codes other than success and kick-out leave the
		// list as it is.
		cancelRefresh();
		int code = event.getCode();
		if (code == ErrorCode.NO_ERROR.getCode()) {
			refreshList();
		} else if (code == ErrorCode.USER_KICKOUT.getCode()) {
			cancelRefresh();
			// The cast requires the host activity to be an ActionBarActivity.
			KickoutDialogHelper.showKickoutDialog((ActionBarActivity) getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics page end here pairs with the start in onResume under the same screen name.
		MobclickAgent.onPageEnd("MyCourseFragmentScreen"); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCourseFragmentScreen"); 
	}
	
	private View rootView;
	private ListView listView;
	private CourseListAdapter adapter;
	private RelativeLayout progressView;
	private Handler refreshHandler;
	private CourseRefreshRunnable refreshTask;
}
