/*
 * Binds the recommended dialogues held by DialogueManager to list rows. Each row joins a dialogue
 * with its author from AccountManager and its scene from SceneCache, then shows the avatar, scene
 * title, author name, count, publish date and like state. The adapter stores no data, so its
 * contents are whatever DialogueManager holds when a row is bound.
 * RecommendedDialogueClickListener turns each tap into a Message and delivers it to clickHandler.
 */
package com.mirenix.ui;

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
 * Lists DialogueManager's recommended dialogues. Row taps are posted to the Handler given to the
 * constructor.
 */
public class RecommendedDialogueAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Package-visible so that RecommendedDialogueClickListener can send through it. The owner of
     * the handler decides what message code 1 means.
     */
    Handler clickHandler;
    private LayoutInflater inflater;

    public RecommendedDialogueAdapter(Context context, Handler clickHandler)
    {
        this.clickHandler = clickHandler;
        // Created once from the constructor's context and used for every row inflation.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // Count and items are read live from DialogueManager, so call notifyDataSetChanged after
        // its list changes.
        return DialogueManager.getInstance().getRecommendedCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the DialogueUpdate at that position, the same object that getView binds.
        return DialogueManager.getInstance().getRecommendedAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, not the dialogue id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HotDialogueMoreViewHolder holder;

        // Views are looked up once per inflated row and kept in the tag; recycled rows reuse the
        // holder.
        if (convertView == null)
        {
            // Inflated without a parent, so layout params declared on the row's root element are
            // not applied.
            convertView = this.inflater.inflate(R.layout.list_hot_dialogue, null);

            holder = new HotDialogueMoreViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.like = (ImageView) convertView.findViewById(R.id.like);
            holder.userImg = (NetworkImageView) convertView.findViewById(R.id.user_img);


            convertView.setTag(holder);

        }
        else
        {
            holder = (HotDialogueMoreViewHolder) convertView.getTag();
        }

        // Formats in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        // The dialogue, its user and its scene must all be available for this position. The code
        // below dereferences them directly.
        DialogueUpdate dialogueUpdate = DialogueManager.getInstance().getRecommendedAt(position);
        assert dialogueUpdate != null;

        // Looked up by the dialogue's user id rather than the signed-in account, so the avatar and
        // name shown are the poster's.
        User user = AccountManager.getInstance().getUser(dialogueUpdate.getUserId());
        assert user != null;

        SceneUpdate sceneUpdate = SceneCache.getInstance().getScene(dialogueUpdate.getSceneId());
        assert sceneUpdate != null;

        // Default and error images are set on every bind. A recycled row therefore shows the
        // default rather than the previous user's avatar while the new one loads, or if it fails.
        holder.userImg.setDefaultImageResId(R.drawable.avatar_default);
        holder.userImg.setErrorImageResId(R.drawable.avatar_default);
        holder.userImg.setImageUrl(user.getAvatar(), ImageManager.getImageLoader());

        // pubTime is taken as seconds and multiplied by 1000 for Date. A zero value clears the
        // time text.
        if (dialogueUpdate.getPubTime() != 0)
        {
            // For example, a pubTime of 86400 becomes 86,400,000 ms, one day after the epoch,
            // which is 1970-01-02 in UTC.
            Date date = new Date(dialogueUpdate.getPubTime() * 1000);
            holder.time.setText(df.format(date));
        }
        else
        {
            // Cleared explicitly because a recycled row would otherwise keep the previous
            // dialogue's date.
            holder.time.setText("");
        }

        // Title and name use a limit of 20, which UiUtils.ellipsize halves for text averaging two
        // or more bytes per character.
        holder.title.setText(UiUtils.ellipsize(sceneUpdate.getTitle(), 20));
        holder.name.setText(UiUtils.getDisplayName(context, user, 20));
        // getLcnt() is shown as a plain number with no formatting.
        holder.num.setText(String.valueOf(dialogueUpdate.getLcnt()));

        // getFlag is a boxed Boolean; null is treated the same as false.
        if ((dialogueUpdate.getFlag() != null) && dialogueUpdate.getFlag())
        {
            holder.like.setBackgroundResource(R.drawable.ico_appreciate);
        }
        else
        {
            holder.like.setBackgroundResource(R.drawable.ico_appreciate_nomal);
        }

        // A new listener on each bind captures this row's position and dialogue id, with message
        // code 1.
        convertView.setOnClickListener(
                new RecommendedDialogueClickListener(
                        this,
                        1, position,
                        dialogueUpdate.getId()));

        return convertView;
    }
}
