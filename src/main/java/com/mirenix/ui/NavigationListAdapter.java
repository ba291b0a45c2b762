/*
 * Backs the navigation drawer list with one row per label. Position 0 is a header showing the
 * current user's avatar and display name, and later positions are icon-and-label rows. The header
 * is inflated on every call and never tagged. Other rows reuse a recycled view only when its tag
 * holds a holder. Positions 1 and 2 get fixed icons, and position 1 also gets the bg text color.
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
import com.minelor.trump.model.User;
import com.minelor.trump.util.ImageManager;

public class NavigationListAdapter extends BaseAdapter {
    /**
     * Static, so every instance reads the array from the latest constructor call; getCount returns
     * its length.
     */
    private static String[] labels;
    private LayoutInflater inflater;
    private Context context;

    public NavigationListAdapter(Context context, String[] labels) {
        this.context = context;
        NavigationListAdapter.labels = labels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position; no data object stands behind a row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            // The header ignores convertView and is rebuilt on each call, so it reads the current
            // account every time it is drawn.
            view = inflater.inflate(R.layout.layout_navigation_self_info, null);
            NavigationItemHolder selfHolder = new NavigationItemHolder();
            selfHolder.text = (TextView) view.findViewById(R.id.text);
            selfHolder.avatar = (NetworkImageView) view.findViewById(R.id.img);
            // The default avatar shows while a network image loads and when it fails.
            selfHolder.avatar.setDefaultImageResId(R.drawable.avatar_default);
            selfHolder.avatar.setErrorImageResId(R.drawable.avatar_default);

            User user = AccountManager.getInstance().getCurrentUser();
            // With no current user, the name and image are left as set up above.
            if (user != null) {
                String url = user.getAvatar();
                // A null or empty URL uses the local default image and makes no network request.
                if (url == null || url.equals("")) {
                    selfHolder.avatar.setImageResource(R.drawable.avatar_default);
                } else {
                    selfHolder.avatar.setImageUrl(user.getAvatar(), ImageManager.getImageLoader());
                }
                // The display name comes from UiUtils.getDisplayName with a limit of 20.
                selfHolder.text.setText(UiUtils.getDisplayName(context, user, 20));
            }
        } else {
            NavigationItemHolder holder;
            // The header view carries no holder, so a recycled header is replaced, not reused.
            if (convertView == null || convertView.getTag() == null) {
                view = inflater.inflate(R.layout.layout_navigation_important, null);
                holder = new NavigationItemHolder();
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.icon = (ImageView) view.findViewById(R.id.img);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NavigationItemHolder) convertView.getTag();
            }
            // Icons are fixed by position: 1 shows the grid icon and 2 shows the settings icon.
            if (position == 1) {
                holder.icon.setImageResource(R.drawable.collections_view_as_grid);
            } else if (position == 2) {
                holder.icon.setImageResource(R.drawable.action_settings);
            }

            if (position == 1) {
                holder.text.setTextColor(context.getResources().getColor(R.color.bg));
            }
            holder.text.setText(labels[position]);
        }
        return view;
    }
}
