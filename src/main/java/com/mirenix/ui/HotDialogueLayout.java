/*
 * Shows a list of recommended dialogues inside a LinearLayout inflated from layout_hot_dialogue.
 * The first refresh call creates the list adapter and gives it this view's handler, and later
 * refresh calls only notify the adapter. openDetail starts DetailActivity with a dialogue id and
 * the dialogue-id type, and it casts the Context to Activity, so the Context passed in must be
 * one.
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

public class HotDialogueLayout extends LinearLayout {
    private Context context;

    private MyListView listView;
    private RecommendedDialogueAdapter adapter;
    @SuppressLint("HandlerLeak")
	private Handler handler = new LayoutMessageHandler(this);

    public HotDialogueLayout(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_hot_dialogue, null);
        this.addView(view);
        listView = (MyListView)view.findViewById(R.id.hot_dlg_listview);
    }
	private void initAdapter() {
		adapter = new RecommendedDialogueAdapter(context, handler);
        listView.setAdapter(adapter);
	}
	final void openDetail(Message message) {
		// obj is read through its string form, so a Long and a numeric String both work; any other
		// value throws NumberFormatException.
		long id = Long.valueOf(String.valueOf(message.obj));
        Intent intent = new Intent(context, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putInt("type", DetailType.DIALOGUE_ID.ordinal());
        intent.putExtras(bundle);
        ((Activity)context).startActivity(intent);
	}
	final void refresh() {
		if (adapter == null) {
        	initAdapter();
        } else {
        	adapter.notifyDataSetChanged();
        }
	}
}
