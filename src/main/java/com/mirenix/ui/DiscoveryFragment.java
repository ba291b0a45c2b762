/*
 * Discovery tab that lists hot scenes and recommended dialogues. onCreateView builds the three
 * header views that DiscoveryAdapter returns for the first positions, then calls loadData. If the
 * scene and dialogue caches are not both filled, loadData calls the recommended-status methods of
 * SceneCache and DialogueManager, and the fragment posts DiscoveryRefreshTask on a Handler after
 * 200 ms. EventBus responses (registered in onCreate, unregistered in onDestroy) drive the rest: a
 * successful recommended-scenes or recommended-dialogues event retries loadData and stops polling
 * once data is shown. A kick-out code stops polling and shows the kick-out dialog, and change
 * events refresh the list or the scene strip.
 */
package com.mirenix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenix.utils.KickoutDialogHelper;
import com.minelor.trump.protocol.DialoguesChangedEvent;
import com.minelor.trump.protocol.ScenesChangedEvent;
import com.minelor.trump.protocol.RecommendedScenesEvent;
import com.minelor.trump.protocol.RecommendedDialoguesEvent;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.util.ErrorCode;
import com.umeng.analytics.MobclickAgent;

public class DiscoveryFragment extends Fragment{
	
	private ListView listView;
	private DiscoveryAdapter adapter;
	private RelativeLayout progressView;
	private View rootView;
	private Handler handler;
	
	/**
	 * The header fields are package-visible because DiscoveryAdapter reads them. They are rebuilt
	 * on every onCreateView.
	 */
	LinearLayout hotSceneMoreView;
	LinearLayout hotDialogueMoreView;
	HotSceneLinearLayout hotSceneView;
	
	private String category;
	/**
	 * Set and cleared together with handler; both are non-null only while polling is active.
	 */
	private DiscoveryRefreshTask refreshTask;
	
	public static DiscoveryFragment newInstance(String category){
		DiscoveryFragment fragment = new DiscoveryFragment();
		fragment.setCategory(category);
		return fragment;
	}
	
	private boolean hasData(){
		// Both caches must hold at least one item, since the list shows scenes in its header and
		// dialogues below it.
		return DialogueManager.getInstance().getRecommendedCount() > 0 && SceneCache.getInstance().recommendedCount() > 0;
	}
	
	/**
	 * Removes the pending post and drops the handler, so the next startRefresh creates a fresh
	 * pair. It does nothing when polling is not running.
	 */
	final void stopRefresh(){
		if(handler != null){
			handler.removeCallbacks(refreshTask);
			handler = null;
			refreshTask = null;
		}
	}
	
	final void startRefresh(){
		// An existing handler is reused, and each call posts one more run of the same task after
		// 200 ms.
		if(handler == null){
			handler = new Handler();
			refreshTask = new DiscoveryRefreshTask(this);
		}
		
		handler.postDelayed(refreshTask, 200);
	}
	
	/**
	 * Returns true once the list and the scene strip have been filled; the callers use that to
	 * stop polling. Otherwise it asks both managers for their status and returns false.
	 */
	final boolean loadData(){
		if(hasData()){
			refreshList();
			hotSceneView.refresh();
			return true;
		}else{
			SceneCache.getInstance().recommendedStatus();
			DialogueManager.getInstance().getRecommendedStatus();
		}
		
		return false;
	}
	
	private void refreshList(){
		// Events can arrive while the fragment is detached and getActivity is null, so the list is
		// touched only while the fragment is added.
		if(isAdded()){
			// The first successful load creates the adapter and hides the progress view. Later
			// loads only notify the adapter.
			if(adapter == null){
				adapter = new DiscoveryAdapter(this, getActivity());
				listView.setAdapter(adapter);
				progressView.setVisibility(View.GONE);
			}else{
				adapter.notifyDataSetChanged();
				// A rebuilt view shows the progress view again.
				progressView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lives in onCreate so events keep arriving across view re-creation.
		// Registering in onCreateView would register the same subscriber twice.
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The root view is inflated once and reused when the view is recreated. The progress view
		// is made visible again until data loads.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_discovery, null);
		}
		
		progressView = (RelativeLayout) rootView.findViewById(R.id.progress);
		progressView.setVisibility(View.VISIBLE);
		
		hotSceneView = new HotSceneLinearLayout(getActivity());
		// Transient state keeps AbsListView from recycling this header into ordinary rows.
		android.support.v4.view.ViewCompat.setHasTransientState(hotSceneView, true);
		
		hotSceneMoreView = (LinearLayout) inflater.inflate(R.layout.layout_category_more, null);
		TextView hotSceneMoreTitle = (TextView) hotSceneMoreView.findViewById(R.id.category_more_title);
		TextView hotSceneMore = (TextView) hotSceneMoreView.findViewById(R.id.category_more_text);
		ImageView hotSceneMoreIcon = (ImageView) hotSceneMoreView.findViewById(R.id.category_more_icon);
		hotSceneMore.setOnClickListener(new HotSceneMoreClickListener(this));
		hotSceneMoreIcon.setOnClickListener(new HotSceneMoreClickListener(this));
		hotSceneMoreTitle.setText(R.string.hot_scene);
		android.support.v4.view.ViewCompat.setHasTransientState(hotSceneMoreView, true);
		
			
		hotDialogueMoreView = (LinearLayout) inflater.inflate(R.layout.layout_category_more, null);
		TextView hotDialogueMoreTitle = (TextView) hotDialogueMoreView.findViewById(R.id.category_more_title);
		TextView hotDialogueMore = (TextView) hotDialogueMoreView.findViewById(R.id.category_more_text);
		ImageView hotDialogueMoreIcon = (ImageView) hotDialogueMoreView.findViewById(R.id.category_more_icon);
		hotDialogueMore.setOnClickListener(new HotDialogueMoreClickListener(this));
		hotDialogueMoreIcon.setOnClickListener(new HotDialogueMoreClickListener(this));
		hotDialogueMoreTitle.setText(R.string.hot_dlg);
		android.support.v4.view.ViewCompat.setHasTransientState(hotDialogueMoreView, true);
		
		listView = (ListView) rootView.findViewById(R.id.discovery_listview);
		// With nothing cached yet, polling starts, and the events below end it.
		if(!loadData()){
			startRefresh();
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// Polling is stopped before unregistering, so no queued refresh outlives the fragment.
		stopRefresh();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(RecommendedScenesEvent response){
		// Success stops polling only if both caches are now filled. Codes other than success and
		// kick-out leave polling running.
		if(response.getCode() == ErrorCode.NO_ERROR.getCode()){
			if(loadData()){
				stopRefresh();
			}
		}else if(response.getCode() == ErrorCode.USER_KICKOUT.getCode()){
			stopRefresh();
			// The cast requires the hosting activity to be an ActionBarActivity.
			KickoutDialogHelper.showKickoutDialog((ActionBarActivity) getActivity());
		}
	}
	
	public void onEventMainThread(ScenesChangedEvent wrapper) {
		// A scene change redraws only the scene strip in the header, not the dialogue rows.
		hotSceneView.refresh();
	}
	
	public void onEventMainThread(DialoguesChangedEvent container){
		refreshList();
	}
	
	/**
	 * This is handled the same as RecommendedScenesEvent.
	 */
	public void onEventMainThread(RecommendedDialoguesEvent response) {
		if(response.getCode() == ErrorCode.NO_ERROR.getCode()){
			if(loadData()){
				stopRefresh();
			}
		}else if(response.getCode() == ErrorCode.USER_KICKOUT.getCode()){
			stopRefresh();
			KickoutDialogHelper.showKickoutDialog((ActionBarActivity) getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The same page name is used in onResume and onPause, so each start is paired with an end.
		MobclickAgent.onPageEnd("DiscoveryFragmentScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DiscoveryFragmentScreen");
	}

	
}
