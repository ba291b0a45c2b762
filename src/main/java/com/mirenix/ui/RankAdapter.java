/*
 * List adapter for the rank entries of the current course from LocalCourseController. Count, item
 * and id are read live on every call, and building each row's view is handed to a
 * RankItemProvider.
 */
package com.mirenix.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.model.Rank;
import com.minelor.trump.scene.SceneUpdate;

public class RankAdapter extends BaseAdapter {

	private RankItemProvider itemProvider;
	
	public RankAdapter(Context context, RankItemProvider provider) {
		itemProvider = provider;
	}

	@Override
	public int getCount() {
		// With no current course or no rank list, the count is 0, so the list shows no rows.
		SceneUpdate scene = LocalCourseController.getInstance().getCurrentCourse();

		if (scene != null && scene.getRanks() != null) {
			return scene.getRanks().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		SceneUpdate scene = LocalCourseController.getInstance().getCurrentCourse();

		if (scene != null && scene.getRanks() != null) {
			return scene.getRanks().get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		SceneUpdate scene = LocalCourseController.getInstance().getCurrentCourse();

		if (scene != null && scene.getRanks() != null) {
			// The row id is the rank's dialogue id, and a null entry gives 0.
			Rank data = scene.getRanks().get(position);
			if (data == null) {
				return 0;
			} else {
				return data.getDialogueId();
			}
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a provider this returns null, which the list cannot draw, so a provider must be
		// passed whenever rows exist.
		if (itemProvider != null) {
			return itemProvider.getRankView(position, convertView, parent);
		}
		
		return null;
	}

}
