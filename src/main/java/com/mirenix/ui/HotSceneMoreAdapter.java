/*
 * Builds the rows of a list of hot scenes straight from SceneCache: getCount and getItem query the
 * cache, and getView looks the scene up again by position and binds it to a recycled row through
 * HotSceneMoreViewHolder. Whether a scene is already added comes from LocalCourseController. Each
 * bind attaches a MessageClickListener for the row and an AddCourseClickListener for the add
 * button, and both are given this adapter. notifyBlocked is shared with AddCourseClickListener,
 * which holds back refreshes while a course is being added.
 */
package com.mirenix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.utils.UiUtils;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ImageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List adapter over the hot scenes in SceneCache. The count and rows are read from the cache on
 * every call, so positions follow its current contents.
 */
public class HotSceneMoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Used to read string resources while rows are bound.
	 */
	Context context;
	/**
	 * Static, so each new adapter replaces the level names for every instance.
	 */
	private static String[] levelNames;
	Handler handler;
	/**
	 * While true, notifyDataSetChanged does nothing. AddCourseClickListener sets it only around
	 * addCourse.
	 */
	boolean notifyBlocked = false;
	
	/**
	 * Indexed by level - 1, so levels must run from 1 to 5.
	 */
	private int[] levelBorders =  new int[] {R.drawable.level_border_1, R.drawable.level_border_2, R.drawable.level_border_3, R.drawable.level_border_4 , R.drawable.level_border_5};

	/**
	 * 构造函数
	 * @param handler
	 * @param context
	 * @param levelNames
	 */
	public HotSceneMoreAdapter(Handler handler, Context context,  
			String[] levelNames) {
		inflater = LayoutInflater.from(context);
		HotSceneMoreAdapter.levelNames = levelNames;
		this.context = context;
		this.handler = handler;
	
	}

	@Override
	public int getCount() {
		// Read from the cache on each call, so a cache change reaches the list only after
		// notifyDataSetChanged, which notifyBlocked can skip.
		return SceneCache.getInstance().hotCount();
	}

	@Override
	public Object getItem(int position) {
		return SceneCache.getInstance().getHotScene(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; the listeners get the scene id directly instead.
		return position;
	}

	@SuppressLint("SimpleDateFormat") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotSceneMoreViewHolder holder;
		// Holder pattern: findViewById runs once per inflated row, and recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			// Inflated with no parent, so the layout attributes on the row's root in the XML are
			// not applied.
			convertView = inflater.inflate(R.layout.list_hot_scene_more, null);
			holder = new HotSceneMoreViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.addButton = (ImageView) convertView.findViewById(R.id.add);
			holder.image = (NetworkImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (HotSceneMoreViewHolder) convertView.getTag();
		}
		// The scene comes from the cache at bind time, not from the holder, so the row shows the
		// current entry at that position.
		SceneUpdate scene = SceneCache.getInstance().getHotScene(position);

		// A new formatter is built for each bind, and it uses the device's default time zone and
		// locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		
		// The same placeholder shows while the image loads and when loading fails.
		holder.image.setDefaultImageResId(R.drawable.breaking_up);
		holder.image.setErrorImageResId(R.drawable.breaking_up);
		// The URL is set on every bind, so a recycled row requests the new scene's cover through
		// the shared ImageManager loader.
		holder.image.setImageUrl(scene.getCover(), ImageManager.getImageLoader());
			
	
		String formatNumber = context.getResources().getString(R.string.exercise_number);
		// The count is passed as a string, so exercise_number must use %s rather than %d; for
		// example, a count of 12 fills it with "12".
		String strNum = String.format(formatNumber, String.valueOf(scene.getPcnt()));
		holder.title.setText(UiUtils.ellipsize(scene.getTitle(), 20));
		holder.num.setText(strNum);
		// Level is 1-based: level 1 maps to index 0. A level outside 1 to 5 throws.
		holder.level.setText(HotSceneMoreAdapter.levelNames[scene.getLevel() - 1]
				.toString());
		// Uses the same index as the name: level 3 takes levelNames[2] and level_border_3.
		holder.level.setBackgroundResource(levelBorders[scene.getLevel() - 1]);

		// Zero means no time and empties the field, which a recycled row still fills. The value is
		// in seconds and is scaled to milliseconds, e.g. 1000 becomes 1000000.
		if (scene.getPubTime() != 0L) {
			holder.time.setText(df.format(new Date(scene.getPubTime() * 1000)));
		} else {
			holder.time.setText("");
		}
		// Both branches set the icon because a recycled row still shows the previous scene's icon.
		if(LocalCourseController.getInstance().hasLocalCourse(scene.getId())){
			holder.addButton.setBackgroundResource(R.drawable.ico_add_done);
		}
		else {
			holder.addButton.setBackgroundResource(R.drawable.ico_add);
		}
			
		// Listeners are rebuilt on each bind so a recycled row never keeps the old scene's id. A
		// row click sends message 1 with the scene id.
		convertView.setOnClickListener(new MessageClickListener(this, 1, scene.getId()));
		// A click on the button is taken by the button, so it does not also fire the row's
		// listener.
		holder.addButton.setOnClickListener(new AddCourseClickListener(this, scene.getId()));
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// A refresh skipped while blocked is not replayed later.
		if (!notifyBlocked) {
			super.notifyDataSetChanged();
		}
	}

}
