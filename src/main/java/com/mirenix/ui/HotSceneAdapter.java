/*
 * Feeds a list with the recommended scenes in SceneCache, read fresh on each call. Each row shows
 * the scene cover with a fallback image, a level label and border picked by the scene level, the
 * title and a usage count. A click sends a Message with what 4 and the scene id to the Handler
 * passed to the constructor.
 */
package com.mirenix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.utils.UiUtils;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.util.ImageManager;

public class HotSceneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Static, so the array given to the latest constructor is the one every instance uses; indexed
	 * by level minus one.
	 */
	private static String[] levelNames;
	/**
	 * Five borders, one for each level from 1 to 5.
	 */
	private int[] levelBorders = { R.drawable.level_border_1,
			R.drawable.level_border_2, R.drawable.level_border_3,
			R.drawable.level_border_4, R.drawable.level_border_5 };
	private Context context;
    Handler handler;
	@Override
	public int getCount() {
		return SceneCache.getInstance().recommendedCount();
	}
	@Override
	public Object getItem(int position) {
		return SceneCache.getInstance().getRecommendedScene(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotSceneViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_hot_scene, null);
			holder = new HotSceneViewHolder();
			holder.bg = (NetworkImageView) convertView
					.findViewById(R.id.scene_bg);
			holder.level = (TextView) convertView.findViewById(R.id.scene_level);
			holder.title = (TextView) convertView.findViewById(R.id.scene_title);
			holder.useNum = (TextView) convertView
					.findViewById(R.id.scene_use_num);
			// Alpha 100 of 255; each bind sets it again on the level background it sets.
			holder.level.getBackground().setAlpha(100);
			convertView.setTag(holder);
		} else {
			holder = (HotSceneViewHolder) convertView.getTag();
		}
		SceneUpdate scene = SceneCache.getInstance().getRecommendedScene(position);
		assert(scene != null);
		String useNumText = String.format(context.getResources().getString(R.string.exercise_number), Long.toString(scene.getPcnt()));
		holder.bg.setDefaultImageResId(R.drawable.breaking_up);
		holder.bg.setErrorImageResId(R.drawable.breaking_up);
		holder.bg.setImageUrl(scene.getCover(), ImageManager.getImageLoader());
		// Level is 1-based: level 3 picks levelNames[2] and level_border_3; a level outside 1 to 5
		// throws ArrayIndexOutOfBoundsException here.
		holder.level.setText(levelNames[scene.getLevel() - 1].toString());
		holder.level.setBackgroundResource(levelBorders[scene.getLevel() - 1]);
		// mutate() gives this view its own drawable state, so the alpha of 100 does not change
		// other uses of the same border resource; it is set again because setBackgroundResource
		// replaces the drawable.
		holder.level.getBackground().mutate().setAlpha(100);
		holder.title.setText(UiUtils.ellipsize(scene.getTitle(), 24));
		holder.useNum.setText(useNumText);
		convertView.setOnClickListener(new HotSceneClickListener(this, 4, scene.getId()));
		return convertView;
	}
	public HotSceneAdapter(Handler handler, Context context, String[] levelNames) {
		inflater = LayoutInflater.from(context);
		this.levelNames = levelNames;
		this.context = context;
		this.handler = handler;
	}
}
