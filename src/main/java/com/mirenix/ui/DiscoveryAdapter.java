/*
 * Adapter for the discovery list. Positions 0 to 2 return the three header views that
 * DiscoveryFragment owns: the hot-scene "more" bar, the hot-scene strip and the hot-dialogue
 * "more" bar. Every later position binds one recommended dialogue from DialogueManager into a
 * recycled row layout. Each row reads the scene title from SceneCache and the author from
 * AccountManager, shows the publish date and like count, and opens the dialogue's detail on click.
 * The item count is computed live from DialogueManager on every call, so notifyDataSetChanged is
 * enough to pick up new data.
 */
package com.mirenix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.utils.UiUtils;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ImageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiscoveryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;

	public DiscoveryAdapter(DiscoveryFragment fragment, Context context) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// three header rows precede the dialogue rows
		return DialogueManager.getInstance().getRecommendedCount() + 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header views are returned as they are and ignore convertView, so the fragment must have
		// built them before the list asks for these positions.
		if(position == 0){
			return fragment.hotSceneMoreView;
		}else if(position == 1){
			return fragment.hotSceneView;
		}else if(position == 2){
			return fragment.hotDialogueMoreView;
		}else{
			int index = position - 3;
			
			HotDialogueMoreViewHolder holder;
			// A recycled header has no holder tag, so any header offered as convertView is
			// discarded and a fresh dialogue row is inflated instead.
			if(convertView == null || convertView == fragment.hotSceneMoreView || 
					convertView == fragment.hotSceneView || convertView == fragment.hotDialogueMoreView ){
				convertView = inflater.inflate(R.layout.list_hot_dialogue, null);
				holder = new HotDialogueMoreViewHolder();
				
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.like = (ImageView) convertView.findViewById(R.id.like);
				holder.userImg = (NetworkImageView) convertView.findViewById(R.id.user_img);
				
				// The holder is stored as the tag so later binds can skip the findViewById
				// lookups.
				convertView.setTag(holder);
			}else{
				holder = (HotDialogueMoreViewHolder) convertView.getTag();
			}
			
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			// Row positions are shifted past the three headers; for example, position 5 binds
			// recommended dialogue index 2.
			DialogueUpdate dialogue = DialogueManager.getInstance().getRecommendedAt(index);
			SceneUpdate scene =  SceneCache.getInstance().getScene(dialogue.getSceneId());
			User user = AccountManager.getInstance().getUser(dialogue.getUserId());
			// The placeholder covers loading and errors. With no user, a null URL shows it.
			holder.userImg.setDefaultImageResId(R.drawable.avatar_default);
			holder.userImg.setErrorImageResId(R.drawable.avatar_default);
			if (user != null) {
				holder.userImg.setImageUrl(user.getAvatar(), ImageManager.getImageLoader());
			} else {
				holder.userImg.setImageUrl(null, ImageManager.getImageLoader());
			}
			
			// pubTime is in seconds, and × 1000 gives the milliseconds Date takes. A value of 0
			// shows no date.
			if(dialogue.getPubTime() != 0){
				holder.time.setText(sdf.format(new Date(dialogue.getPubTime() * 1000)));
			}else{
				holder.time.setText("");
			}
			// The scene title is clipped through UiUtils.ellipsize with a limit of 20, and the
			// author name below uses a limit of 16.
			holder.title.setText(UiUtils.ellipsize(scene.getTitle(), 20));

			if (user != null) {
				holder.name.setText(UiUtils.getDisplayName(fragment.getActivity(), user, 16));
			} else {
				holder.name.setText("");
			}
			
			holder.num.setText(String.valueOf(dialogue.getLcnt()));
			
            // The flag is a Boolean, so null counts as not liked. Not liked gives the plain icon
            // with a dark gray count, and true gives the filled icon with the bg color.
            if ((dialogue.getFlag() == null) || !dialogue.getFlag()) {
            	holder.like.setBackgroundResource(R.drawable.ico_appreciate_nomal);
            	holder.num.setTextColor(fragment.getResources().getColor(R.color.dark_gray));
            } else {
            	holder.like.setBackgroundResource(R.drawable.ico_appreciate);
            	holder.num.setTextColor(fragment.getResources().getColor(R.color.bg));
            }
            
            // A new listener is attached on every bind so that a recycled row opens the dialogue
            // it currently shows, not the one it showed before.
            convertView.setOnClickListener(new DialogueDetailClickListener(fragment, dialogue.getId()));
			
			return convertView;
		}
	}

	/**
	 * The owning fragment supplies the header views, the activity for display names and clicks,
	 * and the color resources.
	 */
	final DiscoveryFragment fragment;
}
