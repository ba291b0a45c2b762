/*
 * Shows hot scenes in a grid inside a LinearLayout inflated from layout_hot_scene. The first
 * refresh creates the grid adapter with this view's handler and the scene_level string array, and
 * later refresh calls only notify it. openDetail starts DetailActivity with the scene-id type and
 * showToast shows message.obj as text. openDetail casts the Context to Activity, so the Context
 * passed in must be one.
 */
package com.mirenix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class HotSceneLinearLayout extends LinearLayout {
    private Context context;

    private MyGridView gridView;
    private HotSceneAdapter adapter;
    @SuppressLint("HandlerLeak")
	private Handler handler = new HotSceneLinearLayoutHandler(this);
    
    public HotSceneLinearLayout(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_hot_scene, null);
        this.addView(view);
        gridView = (MyGridView)view.findViewById(R.id.hot_scene_gridview);
    }
	
	final void openDetail(Message message) {
		// obj is parsed from its string form, so it must print as a whole number, or
		// NumberFormatException is thrown.
		long id = Long.valueOf(String.valueOf(message.obj));
        Intent intent = new Intent(context, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("type", DetailType.SCENE_ID.ordinal());
        intent.putExtras(bundle);
        ((Activity)context).startActivity(intent);
	}
	
	private void initAdapter() {
		adapter = new HotSceneAdapter(handler, context, getResources().getStringArray(R.array.scene_level));
        gridView.setAdapter(adapter);
	}
	
	final void showToast(Message message) {
		String s = String.valueOf(message.obj);
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}
	
	public void refresh() {
		if (adapter == null) {
        	initAdapter();
        } else {
        	adapter.notifyDataSetChanged();
        }
	}
}
