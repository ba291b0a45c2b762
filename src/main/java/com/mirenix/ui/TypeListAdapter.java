/*
 * Lists an "all" entry followed by every tag in TagCache, so position 0 is the all label and
 * position n shows tag n-1; three cached tags give four rows. One row is selected and drawn orange
 * red against black, held as both a position and a view. getItemOffset turns a position into a
 * horizontal distance using that row's width.
 */
package com.mirenix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirenix.R;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.Tag;

public class TypeListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String allLabel;
    private int selectedPosition;
    private View selectedView;
    /**
     * -1 until getItemOffset first reads the selected row's width; later calls reuse it.
     */
    private int itemWidth;

    public TypeListAdapter(Context context, Handler callback) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectedPosition = 0;
        itemWidth = -1;

        allLabel = context.getResources().getString(R.string.all);
    }

    /**
     * selectedView must already be set by getView or setSelectedItem. Example: selected position
     * 1, width 100 and position 4 give 300.
     */
    public int getItemOffset(int level) {
        if(itemWidth==-1){
            itemWidth = selectedView.getWidth();
        }
        return (level-selectedPosition) * itemWidth;
    }

    public void setSelectedItem(View view, int position) {
        TagViewHolder holder = new TagViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.text);

        // Null only before any row has been recorded as selected.
        if(selectedView!=null){
            TagViewHolder previousHolder = new TagViewHolder();
            previousHolder.textView = (TextView) selectedView.findViewById(R.id.text);
            previousHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }

        selectedView = view;
        selectedPosition = position;
        holder.textView.setTextColor(context.getResources().getColor(R.color.orange_red));
    }

    /**
     * Changes the position only; the colors follow on the next getView.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // Reads TagCache on every call, so the count follows the cache, plus one for the all
        // entry.
        return TagCache.getInstance().tagCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        String text = "";

        // Negative positions and missing tags or names give an empty string.
        if (position == 0) {
            text = allLabel;
        } else if (position > 0) {
            Tag tag = TagCache.getInstance().getTag(position - 1);
            if (tag != null && tag.getName() != null) {
                text = tag.getName();
            }
        }

        return text;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        TagViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.list_select, null);

            holder = new TagViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);

        } else {
            holder = (TagViewHolder) view.getTag();
        }

        // Each index from 1 to getCount()-1 must map to a tag through getTag(index - 1), or
        // getName fails on null.
        if (index > 0) {
            Tag t = TagCache.getInstance().getTag(index - 1);
            assert t != null;
            holder.textView.setText(t.getName());
        } else {
            holder.textView.setText(allLabel);
        }

        if(index==selectedPosition){
            holder.textView.setTextColor(context.getResources().getColor(R.color.orange_red));
            // Recycling can move the selected position to another view, so the reference follows
            // it.
            if(selectedView!=view){
                selectedView = view;
            }
        }else{
            holder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }

        return view;
    }
}
