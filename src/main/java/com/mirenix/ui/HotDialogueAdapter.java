/*
 * Feeds a list with the hot dialogues held by the DialogueManager singleton; count and items are
 * read from it on every call, so the list reflects changes only after notifyDataSetChanged. Each
 * row joins a dialogue with its author from AccountManager and its scene from SceneCache, and
 * fills a recycled HotDialogueViewHolder. A click on a row sends a Message with what 1, the row
 * position in arg1 and the dialogue id in obj to the Handler given to the constructor.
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
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.model.User;
import com.minelor.trump.util.ImageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 热门对话列表
 */
public class HotDialogueAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Receives row-click messages; package-visible because HotDialogueClickListener reads it
	 * directly.
	 */
	Handler handler;
	@Override
	public int getCount() {
		return DialogueManager.getInstance().getHotCount();
	}
	@Override
	public Object getItem(int position) {
		return DialogueManager.getInstance().getHotAt(position);
	}
	/**
	 * The position doubles as the id, so ids change whenever the hot list changes order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotDialogueViewHolder holder;
		// A row is inflated only when none is recycled; its child views are looked up once and
		// kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_hot_dialogue, null);
			holder = new HotDialogueViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.like = (ImageView) convertView.findViewById(R.id.like);
			holder.userImg = (NetworkImageView) convertView
					.findViewById(R.id.user_img);
			convertView.setTag(holder);
		} else
			holder = (HotDialogueViewHolder) convertView.getTag();
		// Uses the device's default time zone, so the same timestamp can show a different day on
		// another device.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		DialogueUpdate item = DialogueManager.getInstance().getHotAt(position);
		assert(item != null);
		User user = AccountManager.getInstance().getUser(item.getUserId());
		assert(user != null);
		SceneUpdate scene = SceneCache.getInstance().getScene(item.getSceneId());
		assert(scene != null);
		holder.userImg.setDefaultImageResId(R.drawable.avatar_default);
		holder.userImg.setErrorImageResId(R.drawable.avatar_default);
		holder.userImg.setImageUrl(user.getAvatar(),
				ImageManager.getImageLoader());
		// Time is in seconds, so it is multiplied by 1000 for Date; e.g. 1,400,000,000 s becomes
		// 1,400,000,000,000 ms. A time of 0 clears the field.
		if (item.getPubTime() != 0) {
			holder.time.setText(df.format(new Date(item.getPubTime() * 1000)));
		} else {
			holder.time.setText("");
		}
		holder.title.setText(UiUtils.ellipsize(scene.getTitle(), 24));
		holder.name.setText(UiUtils.getDisplayName(context, user, 20));
		holder.num.setText(String.valueOf(item.getLcnt()));
		// A null flag counts as not liked, giving the plain icon and a dark grey count; true gives
		// the filled icon and the bg colour.
		if (item.getFlag() == null || !item.getFlag()) {
			holder.like.setBackgroundResource(R.drawable.ico_appreciate_nomal);
			holder.num.setTextColor(context.getResources().getColor(
					R.color.dark_gray));
		} else {
			holder.like.setBackgroundResource(R.drawable.ico_appreciate);
			holder.num.setTextColor(context.getResources().getColor(R.color.bg));
		}
		// A new listener is set on every bind so a recycled row reports its current position and
		// id, not those of the row it showed before.
		convertView.setOnClickListener(new HotDialogueClickListener(this, 1,
				position, item.getId()));
		return convertView;
	}
	public HotDialogueAdapter(Context context, Handler handler) {
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
}
