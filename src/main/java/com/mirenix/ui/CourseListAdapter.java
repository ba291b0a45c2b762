/*
 * Supplies rows for a list of local courses, reading the count and each course by position from
 * the LocalCourseController singleton. Each row looks up the course's scene in SceneCache by scene
 * id. From it the row shows the cover, title, level label and level border, then the last practice
 * date and either a score or the unfinished text. Rows are recycled through a CourseItemHolder
 * kept in the view's tag.
 */
package com.mirenix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.utils.UiUtils;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.model.LocalCourse;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Static, so every instance reads the array passed to the most recent constructor.
	 */
	private static String[] levelNames;
	/**
	 * Indexed like levelNames: scene level n uses entry n-1, so levels must lie in 1..5.
	 */
	private int[] levelBorderIds = {R.drawable.level_border_1, R.drawable.level_border_2, R.drawable.level_border_3, R.drawable.level_border_4, R.drawable.level_border_5};
	private Context context;
	public CourseListAdapter(Context context, String[] levelNames) {
		inflater = LayoutInflater.from(context);
		CourseListAdapter.levelNames = levelNames;	
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return LocalCourseController.getInstance().getCourseCount();
	}

	@Override
	public Object getItem(int position) {
		return LocalCourseController.getInstance().getCourseAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseItemHolder holder;
		// Child lookups run once per newly inflated row; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_course_item, null);
			holder = new CourseItemHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			holder.level=(TextView)convertView.findViewById(R.id.level);
			holder.complete=(TextView)convertView.findViewById(R.id.complete);
			holder.image=(NetworkImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (CourseItemHolder)convertView.getTag();
		}
		LocalCourse course = LocalCourseController.getInstance().getCourseAt(position);
		assert course != null;
		SceneUpdate scene = SceneCache.getInstance().getScene(course.getSceneId());
		assert scene != null;
		// This drawable shows while the cover loads and when loading fails.
		holder.image.setDefaultImageResId(R.drawable.breaking_up);
		holder.image.setErrorImageResId(R.drawable.breaking_up);
		holder.image.setImageUrl(scene.getCover(), ImageManager.getImageLoader());
		holder.title.setText(UiUtils.ellipsize(scene.getTitle(), 20));
		// Levels are 1-based: a scene at level 3 reads levelNames[2] and levelBorderIds[2].
		holder.level.setText(levelNames[scene.getLevel() - 1].toString());
		holder.level.setBackgroundResource(levelBorderIds[scene.getLevel() - 1]);
		Date date=new Date(course.getLastPracticeTime());
		// A score is shown only when both a last practice role and a score greater than 0 exist; a
		// null or 0 score shows the unfinished text.
		if (course.getLastPracticeRole() != null && course.getLastPracticeScore() != null && course.getLastPracticeScore() > 0) {
			holder.complete.setText((course.getLastPracticeScore()+context.getResources().getString(R.string.grade)));
		} else {
			holder.complete.setText(context.getResources().getString(R.string.unfinished));
		}
		// Shows month and day as two digits each, separated by a dot, with no year.
		// lastPracticeTime is read as epoch milliseconds.
		SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
		holder.time.setText(sdf.format(date));
		return convertView;
	}
}
